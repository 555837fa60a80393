package com.rentazo.carnavaldebarranquilla.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.adapters.ScreenSlidePagerAdapter;

import java.util.ArrayList;

/**
 * The stickers tab: a pager over the Parse stickers' images.
 */
public class StickersFragment extends Fragment {

    /** Its callers pass two empty strings, which it does not need. */
    public static StickersFragment newInstance(String param1, String param2) {
        return new StickersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_stickers, container, false);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Sticker");
        query.findInBackground((stickers, e) -> {
            if (e != null) {
                Log.e("StickersFragment", "Stickers not loaded", e);
                return;
            }
            // The screen may be gone by the time the answer comes.
            if (isAdded()) {
                pager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager(), new ArrayList<>(stickers)));
            }
        });
        return pager;
    }
}
