/*
 * Checks several parts one at a time. These are the ImInDialogFragment list of people going to a
 * place, the page colours of MapListAdapter, the rows of SongAdapter, the bitmap operations of
 * ImageTransform, a Picasso load through PaletteTransformation, and the Track JSON round trip. The
 * class runs in native graphics mode, so bitmaps have real pixels and real encoded output. Each
 * test builds its own objects. The only shared state is the palette field, which the Picasso
 * target's callback writes and the test reads after waiting.
 */
package com.rentazo.carnavaldebarranquilla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.galvirex.imagegallery.library.view.PaletteTransformation;
import com.parse.ParseObject;
import com.rentazo.carnavaldebarranquilla.adapters.MapListAdapter;
import com.rentazo.carnavaldebarranquilla.adapters.SongAdapter;
import com.rentazo.carnavaldebarranquilla.fragments.ImInDialogFragment;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

    /**
     * Filled in by the target callback in picassoLoadsGiveAPalette, which waits until it is
     * non-null.
     */
    private Palette palette;

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theDialogListsWhoGoesToAPlace() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        // The dialog takes its colour and place id from these arguments. Place pe01 is the one
        // whose name, Plaza de la Paz, appears in the title.
        args.putInt("color", 0xFF993DC2);
        args.putString("id", "pe01");
        ImInDialogFragment dialog = ImInDialogFragment.newInstance(args);
        dialog.show(activity.getSupportFragmentManager(), "im-in");
        // Forces the show transaction to commit now, so the dialog's view exists before it is
        // looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        // The test waits for the list to get an adapter before reading any rows.
        Wait.until(() -> list.getAdapter() != null);

        assertEquals("AlGUNAS PERSONAS QUE VAN PA' ESA EN Plaza de la Paz", text(dialog.getView(), R.id.eventGroupTitle));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        String[] names = new String[adapter.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            // Rows are created and bound by hand, with the position passed as the view type. Every
            // item is read this way, whether or not it would be on screen.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, i);
            adapter.onBindViewHolder(holder, i);
            names[i] = text(holder.itemView, R.id.nameTv);
        }
        // The names are sorted before comparing, so the test does not depend on their order in the
        // list.
        Arrays.sort(names);
        assertArrayEquals(new String[]{"Ana Gómez", "Luis Pérez"}, names);
    }

    @Test
    public void placeCardsCycleFiveColours() {
        ArrayList<ParseObject> places = new ArrayList<>();
        // Six places give positions 0 to 5, which is one more than five colours.
        for (int i = 0; i < 6; i++) {
            ParseObject place = ParseObject.create("PlaceEvent");
            place.put("place", "Lugar " + i);
            places.add(place);
        }
        MapListAdapter adapter = new MapListAdapter(RuntimeEnvironment.getApplication(), places);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // Positions 0, 1 and 5 expect orange, green and orange. With five colours taken in turn,
        // position 5 wraps around to the colour of position 0.
        int[] expected = {R.color.customOrange, R.color.customGreen, R.color.customOrange};
        int[] positions = {0, 1, 5};
        View[] pages = new View[positions.length];
        for (int i = 0; i < positions.length; i++) {
            // instantiateItem adds each page to the container and returns its view.
            pages[i] = (View) adapter.instantiateItem(container, positions[i]);
        }
        // Checked once every page exists: each keeps its own colour.
        for (int i = 0; i < positions.length; i++) {
            assertEquals("Lugar " + positions[i], text(pages[i], R.id.eventName));
            // The wrapper's background is a GradientDrawable. The default colour of its colour
            // list must equal the resolved colour resource.
            GradientDrawable background = (GradientDrawable) pages[i].findViewById(R.id.wrapper).getBackground();
            assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), expected[i]),
                    background.getColor().getDefaultColor());
        }
    }

    @Test
    public void songRowsShowTheirTitles() {
        ParseObject song = ParseObject.create("Song");
        song.put("title", "La Guacherna");
        SongAdapter adapter = new SongAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(song)), new HashMap<>());
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("La Guacherna", text(row, R.id.line1));
    }

    @Test
    public void imageTransformsGiveTheSizesTheyState() throws Exception {
        Bitmap photo = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        // With no arguments, square() turns 1000 by 800 into 1000 by 600: the width is kept and
        // the height loses 200.
        Bitmap cropped = new ImageTransform(photo).square().getBitmap();
        assertEquals(1000, cropped.getWidth());
        assertEquals(600, cropped.getHeight());

        Bitmap rotated = new ImageTransform(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
                .rotateToPortrait(false, false, false).getBitmap();
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());

        Bitmap base = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The result takes its 300 by 250 size from these arguments. The base bitmap is recycled,
        // so it must not be used after the call.
        Bitmap overlaid = new ImageTransform(base).overlay(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888),
                300, 250, 5, 5).getBitmap();
        assertEquals(300, overlaid.getWidth());
        assertEquals(250, overlaid.getHeight());
        assertTrue(base.isRecycled());

        // resize(50, 80) gives a width of 80 and a height of 50, so the first argument is the
        // height.
        Bitmap resized = new ImageTransform(overlaid).resize(50, 80).getBitmap();
        assertEquals(80, resized.getWidth());
        assertEquals(50, resized.getHeight());

        // The returned path points to the file written under DCIM/Camera.
        String path = new ImageTransform(resized).saveToFileSystem("carnaval.png");
        assertTrue(path, path.endsWith("/DCIM/Camera/carnaval.png"));
        try (FileInputStream in = new FileInputStream(path)) {
            // The file's first two bytes are checked against fixed values, which tests its content
            // rather than its name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void aLandscapeSquareIsCutFromTheLeftOffset() {
        Bitmap landscape = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // A red pixel at x 10, y 0 marks where the crop should begin.
        landscape.setPixel(10, 0, Color.RED);
        // With arguments 0 and 10, the 60 by 40 bitmap gives a 40 by 40 square whose top-left
        // pixel is the red one. So the cut starts at x 10 and keeps the full height.
        Bitmap square = new ImageTransform(landscape).square(0, 10).getBitmap();
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        assertEquals(Color.RED, square.getPixel(0, 0));
    }

    @Test
    public void picassoLoadsGiveAPalette() {
        PaletteTransformation.PaletteTarget target = new PaletteTransformation.PaletteTarget() {
            @Override
            protected void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from, Palette loaded) {
                palette = loaded;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // A bundled drawable is loaded, so the test needs no network.
        Picasso.with(RuntimeEnvironment.getApplication()).load(R.drawable.banner3)
                .transform(PaletteTransformation.instance()).into(target);
        Wait.until(() -> palette != null);
        // Palette returns null when it found no swatches, so a non-null dominant swatch shows it
        // was computed from the image.
        assertNotNull(palette.getDominantSwatch());
    }

    @Test
    public void aTrackParsesBackItsOwnJson() throws JSONException {
        Track track = new Track();
        track.setTrack("Te Olvidé");
        track.setArtist("Orquesta");
        track.setAudio("http://127.0.0.1/radio/emisora.wav");
        track.setDuration("3:05");
        Track back = Track.parse(track.getJsonObject());
        // The four getters are compared as one list, so a mismatch shows every field at once.
        assertEquals(Arrays.asList(track.getTrack(), track.getArtist(), track.getAudio(), track.getDuration()),
                Arrays.asList(back.getTrack(), back.getArtist(), back.getAudio(), back.getDuration()));

        JSONObject missing = track.getJsonObject();
        // Without artist, parse must throw JSONException. The AssertionError thrown inside the try
        // is not caught, because it is not a JSONException.
        missing.remove("artist");
        try {
            Track.parse(missing);
            throw new AssertionError("parsed without an artist");
        } catch (JSONException expected) {
        }
    }
}
