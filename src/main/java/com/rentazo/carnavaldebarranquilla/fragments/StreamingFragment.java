/*
 * Lists the Parse "Streaming" objects in ascending date order through a StreamAdapter. Each time
 * the view is built, onCreateView creates the adapter over mStreams and runs the query again. The
 * callback replaces the adapter's rows with the result.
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
import com.rentazo.carnavaldebarranquilla.adapters.StreamAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The streaming tab: the Parse broadcasts to watch, ordered by date.
 */
public class StreamingFragment extends Fragment {

    /**
     * The list belongs to the fragment instance, so it outlives any single view built on it.
     */
    private final ArrayList<ParseObject> mStreams = new ArrayList<>();

    /** Its callers pass two empty strings, which it does not need. */
    public static StreamingFragment newInstance(String param1, String param2) {
        return new StreamingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        StreamAdapter adapter = new StreamAdapter(getActivity(), mStreams, new HashMap<>());
        listView.setAdapter(adapter);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Streaming");
        query.orderByAscending("date");
        query.findInBackground((streams, e) -> {
            // On error the rows already shown stay as they are.
            if (e != null) {
                Log.e("StreamingFragment", "Streams not loaded", e);
                return;
            }
            // Clearing first means a repeated query replaces the rows instead of appending a
            // second copy of them.
            adapter.clear();
            adapter.addAll(streams);
        });
        return listView;
    }
}
