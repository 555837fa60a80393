/*
 * Shows one row per group of events. Each item is a list whose first event supplies the header:
 * the weekday plus either a single date or a day range. The row holds a non-scrolling list backed
 * by a CalendarCardAdapter that shares the row's alternating color. loadAd looks up the first
 * Parse "Ad" object for android and places a banner in the ad container of the row built most
 * recently.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.rentazo.carnavaldebarranquilla.helpers.NonScrollListView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Objects;

public class CalendarItemAdapter extends ArrayAdapter<ArrayList<ParseObject>> {

    /**
     * mCalendarCardAdapter, mListView and adContainer are overwritten on every getView call, so
     * they always refer to the last row built.
     */
    private CalendarCardAdapter mCalendarCardAdapter;
    private NonScrollListView mListView;

    Context context;
    private View adContainer;
    private PublisherAdView mPublisherAdView;

    public CalendarItemAdapter(Context mContext, ArrayList<ArrayList<ParseObject>> event) {
        super(mContext, 0, event);
        context = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(R.layout.calendar_item, parent, false);

        // Each group must hold at least one event, or get(0) throws.
        final ArrayList<ParseObject> events = getItem(position);
        final ParseObject event = events.get(0);

        // The same color tints the weekday text and every card in the nested list.
        int backgroundColor = getBackgroundColor(position);

        mCalendarCardAdapter = new CalendarCardAdapter(context, events, backgroundColor);
        mListView = row.findViewById(R.id.listView);
        mListView.setAdapter(mCalendarCardAdapter);

        adContainer = row.findViewById(R.id.adMobView);
        

        TextView dayTextView = row.findViewById(R.id.dayTv);

        final TextView dateTextView = row.findViewById(R.id.dateTv);

        FontClass.setFont(dayTextView, "fonts/Poppins-Bold.ttf", context);
        dayTextView.setTextColor(backgroundColor);
        FontClass.setFont(dateTextView, "fonts/Poppins-Regular.ttf", context);

        // lastDay is only shown when the event lasts a day or more, giving "month day-day, year".
        // Otherwise the text is "month day, year".
        CharSequence day = DateFormat.format("dd", event.getDate("date"));
        final CharSequence lastDay = DateFormat.format("dd", event.getDate("toDate"));
        CharSequence month = DateFormat.format("MMMM", event.getDate("date"));
        CharSequence year = DateFormat.format("yyyy", event.getDate("date"));


        if (!CalendarCardAdapter.dateDifference(Objects.requireNonNull(Objects.requireNonNull(event).getDate("toDate")), Objects.requireNonNull(event.getDate("date")))) {
            dateTextView.setText(String.format("%s %s, %s", month, day, year));
        } else {
            dateTextView.setText(String.format("%s %s-%s, %s", month, day, lastDay, year));
        }

        dateTextView.setAllCaps(true);

        CharSequence weekday = DateFormat.format("EEEE", event.getDate("date"));

        // Capitalizes only the first letter of the weekday, so "lunes" becomes "Lunes".
        dayTextView.setText(weekday.subSequence(0, 1).toString().toUpperCase() + weekday.subSequence(1, weekday.length()).toString());

        return row;

    }

    /**
     * Position 5 gives 1, the blue color. The default branch is never reached for non-negative
     * positions.
     */
    public int getBackgroundColor(int position) {

        // Even positions get the first color and odd positions the second, so neighboring rows
        // alternate.
        switch (position % 2) {
            case 0:
                return Color.parseColor("#993DC2");
            case 1:
                return Color.parseColor("#009FE3");
            default:
                return Color.BLACK;
        }
    }

    /**
     * Needs getView to have run first so adContainer is set, and that view must be a
     * RelativeLayout or the cast fails. On a failed query only an error is logged, and the new ad
     * view is never attached.
     */
    void loadAd() {

        mPublisherAdView = new PublisherAdView(context);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Ad");
        query.whereEqualTo("platform", "android");
        query.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {

                if (e == null) {

                    mPublisherAdView.setAdSizes(AdSize.BANNER);
                    // The ad unit id is read from the "code" field of the fetched object.
                    mPublisherAdView.setAdUnitId(object.getString("code"));

                    ((RelativeLayout) adContainer).addView(mPublisherAdView);
                    PublisherAdRequest targetedPublisherAdRequest =
                            new PublisherAdRequest.Builder()
                                    .build();

                    mPublisherAdView.loadAd(targetedPublisherAdRequest);

                } else {
                    Log.e("Error", "Error Load");
                }

            }
        });
    }
}
