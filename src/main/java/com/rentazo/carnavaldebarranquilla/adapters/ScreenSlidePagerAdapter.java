/*
 * Serves one slide page per ParseObject in the list. getCount reports the list size, and getItem
 * builds a ScreenSlidePageFragment from the URL of the object's "image" file.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rentazo.carnavaldebarranquilla.fragments.ScreenSlidePageFragment;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<ParseObject> items;


    public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<ParseObject> items) {
        super(fm);
        // The list is held by reference, so changes to it change what getCount and getItem see.
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        ParseFile file = items.get(position).getParseFile("image");
        // A missing file still yields a page, with an empty URL, so every position in the list has
        // a fragment.
        if(file!=null){
            return ScreenSlidePageFragment.newInstance(file.getUrl());
        }else{
            return ScreenSlidePageFragment.newInstance("");
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }
}
