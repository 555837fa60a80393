/*
 * Backs the main ViewPager with a plain list of fragments. Pages appear in the order addFragment
 * is called, and getItem and getCount both read that one list.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main pager's pages, in the order they were added.
 */
public class DashboardFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public DashboardFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Adding does not notify the pager, so a pager that has already read getCount keeps the old
     * count.
     */
    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
