/*
 * Shows the Parse "Event" objects as a list with one row per calendar day. onCreateView binds
 * CalendarItemAdapter to mDays and calls updateList. updateList queries the events sorted by date,
 * regroups them into mDays and tells the adapter to redraw. Because the adapter holds this same
 * list object, mDays is cleared and refilled in place rather than replaced.
 */
package com.rentazo.carnavaldebarranquilla.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.adapters.CalendarItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The calendar tab: the Parse events, ascending by start, one list item per day.
 */
public class CalendarFragment extends Fragment {

    /**
     * Each inner list holds one day's events in date order, and the outer list is in day order.
     */
    private final ArrayList<ArrayList<ParseObject>> mDays = new ArrayList<>();
    private CalendarItemAdapter mAdapter;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        mAdapter = new CalendarItemAdapter(getActivity(), mDays);
        listView.setAdapter(mAdapter);
        updateList();
        return listView;
    }

    /**
     * Reads the events again and redraws the days, so each card shows the agenda as stored now.
     */
    public void updateList() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Event");
        query.orderByAscending("date");
        query.findInBackground((events, e) -> {
            // On failure the days already shown stay as they are.
            if (e != null) {
                Log.e("CalendarFragment", "Events not loaded", e);
                return;
            }
            mDays.clear();
            Calendar last = null;
            for (ParseObject event : events) {
                Calendar day = Calendar.getInstance();
                day.setTime(event.getDate("date"));
                // A group starts whenever the year or the day of the year differs from the group's
                // first event, so this relies on the query's date order. Events at 23:00 on 6
                // February and 09:00 on 7 February fall into two groups, while two on 6 February
                // share one. Days are counted in the device's default time zone.
                if (last == null || day.get(Calendar.YEAR) != last.get(Calendar.YEAR)
                        || day.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR)) {
                    mDays.add(new ArrayList<>());
                    last = day;
                }
                mDays.get(mDays.size() - 1).add(event);
            }
            mAdapter.notifyDataSetChanged();
        });
    }
}
