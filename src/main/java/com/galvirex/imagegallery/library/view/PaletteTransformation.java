/*
 * Computes a colour palette for each bitmap Picasso loads and hands it back when the load
 * finishes. The singleton transformation runs inside a Picasso request, generates a Palette from
 * the bitmap, stores it in the shared static map keyed by that bitmap, and returns the bitmap
 * unchanged. PaletteCallback and PaletteTarget are Picasso completion hooks that look the palette
 * up again in that map, so they only find one when the request applied instance() as a
 * transformation.
 */
package com.galvirex.imagegallery.library.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class PaletteTransformation implements Transformation {

    private static final PaletteTransformation INSTANCE = new PaletteTransformation();
    // Palettes keyed by bitmap; entries disappear once the bitmap is no longer referenced.
    // Synchronized, as Picasso transforms on several threads at once.
    private static final Map<Bitmap, Palette> CACHE = Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    /**
     * Returns null when no palette was stored for this bitmap or its entry has already been
     * dropped.
     */
    public static Palette getPalette(Bitmap bitmap) {
        return CACHE.get(bitmap);
    }

    public static PaletteTransformation instance() {
        return INSTANCE;
    }

    private PaletteTransformation() {
    }

    @Override
    public final Bitmap transform(final Bitmap bitmap) {
        // Runs on a Picasso worker thread, so the palette is ready before any completion hook
        // looks for it.
        Palette palette = Palette.generate(bitmap);
        CACHE.put(bitmap, palette);

        // The same bitmap comes back, so the image is shown unaltered and the cache key matches
        // what the hooks later read.
        return bitmap;
    }

    @Override
    public String key() {
        return "";
    }

    public static abstract class PaletteCallback implements Callback {
        private final WeakReference<ImageView> mImageView;

        public PaletteCallback(ImageView imageView) {
            // A weak reference means a pending load does not keep the view alive.
            mImageView = new WeakReference<ImageView>(imageView);
        }

        @Override
        public final void onSuccess() {
            if (getImageView() == null) { return; }
            // Reads the bitmap back from the drawable Picasso placed in the view, which is cast to
            // BitmapDrawable.
            onSuccess(getPalette(((BitmapDrawable) getImageView().getDrawable()).getBitmap()));
        }

        private ImageView getImageView() {
            return mImageView.get();
        }

        protected abstract void onSuccess(Palette palette);
    }

    public static abstract class PaletteTarget implements Target {

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onBitmapLoaded(bitmap, from, getPalette(bitmap));
        }

        protected abstract void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from, Palette palette);

    }
}
