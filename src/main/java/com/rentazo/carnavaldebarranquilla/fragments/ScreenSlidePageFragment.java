/*
 * ViewPager page that shows one image. newInstance stores the URL in the arguments bundle, which
 * survives when the fragment is recreated. onCreateView reads the URL back and either loads it
 * with Picasso or shows the default image.
 */
package com.rentazo.carnavaldebarranquilla.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.rentazo.carnavaldebarranquilla.R;
import com.squareup.picasso.Picasso;

/**
 * One sticker page: the image at "url", or the placeholder when there is none.
 */
public class ScreenSlidePageFragment extends Fragment {

    public static ScreenSlidePageFragment newInstance(String url) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        String url = requireArguments().getString("url");
        // A missing "url" argument gives null here, and isEmpty then throws. An empty string shows
        // the default image without any network request.
        if (url.isEmpty()) {
            imageView.setImageResource(R.drawable.new_feed_default_image);
        } else {
            // The default image also fills the view while the download runs.
            Picasso.with(getContext()).load(url).placeholder(R.drawable.new_feed_default_image).into(imageView);
        }
        return imageView;
    }
}
