/*
 * Shows a dialog listing the users recorded as going to one event, with the window tinted by a
 * color the caller passes in. onCreate reads the color and the event id from the arguments.
 * onCreateView inflates the layout and starts a background Parse query for "Assistant" rows that
 * point at that event. When the rows arrive, the title shows the event's place and the users fill
 * the list. onResume then sets the dialog window to a fixed size.
 */
package com.rentazo.carnavaldebarranquilla.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.adapters.EventGroupAdapter;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ImInDialogFragment extends DialogFragment {
    Integer color;
    String id;
    ArrayList<ParseUser> users;

    public ImInDialogFragment() {}

    /**
     * The bundle is expected to hold an int under "color" and a string under "id", which onCreate
     * reads.
     */
    public static ImInDialogFragment newInstance(Bundle bundle) {
        ImInDialogFragment imInDialogFragment = new ImInDialogFragment();
        imInDialogFragment.setArguments(bundle);
        return imInDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            color = getArguments().getInt("color");
            id = getArguments().getString("id");
        }
        users = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_in_dialog, container, false);
        final TextView title = view.findViewById(R.id.eventGroupTitle);
        FontClass.setFont(title, "fonts/Blueberry.ttf", getActivity());
        // The argument color fills the whole dialog window behind the layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(color));


        final RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        ParseQuery query = ParseQuery.getQuery("Assistant");
        query.whereEqualTo("event", ParseObject.createWithoutData("PlaceEvent", id));
        // Including the pointers loads the full event and user objects, so "place" and the user
        // can be read in the callback without another fetch.
        query.include("event");
        query.include("user");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On an error or an empty result nothing changes: the title keeps its layout text
                // and the list gets no adapter.
                if (e == null && objects != null && !objects.isEmpty()) {
                    // The place is read from the first row only; every row shares the same event
                    // because of the equality filter on "event".
                    title.setText(String.format("AlGUNAS PERSONAS QUE VAN PA' ESA EN %s", objects.get(0).getParseObject("event").getString("place")));

                    for (ParseObject object :
                            objects) {
                        users.add(object.getParseUser("user"));
                    }
                    // The click handler is empty, so tapping a row does nothing.
                    EventGroupAdapter adapter = new EventGroupAdapter(users, getActivity(), new EventGroupAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ParseUser user, int position) {

                        }
                    });

                    rv.setAdapter(adapter);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sizes come from the same resource, so the dialog is square; the window exists here
        // because DialogFragment shows the dialog in onStart.
        int width = getResources().getDimensionPixelSize(R.dimen.popup_size);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_size);
        getDialog().getWindow().setLayout(width, height);
    }
}
