/*
 * Pager adapter that builds one page per place, showing its name, address and description in
 * custom fonts. Each page gets a background color by position, cycling through five colors.
 * instantiateItem adds the inflated page to the container and returns it as the page's key.
 * destroyItem removes that same view, and isViewFromObject matches a view to a key only by
 * identity.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.parse.ParseObject;

import java.util.ArrayList;

public class MapListAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Read on every page build, so its size must match getCount while the pager is showing.
     */
    private ArrayList<ParseObject> places;

    public MapListAdapter(Context context, ArrayList<ParseObject> places) {
        mContext = context;
        this.places = places;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because it is added to the container only once, just before
        // returning.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.map_list_item, container, false);



        RelativeLayout wrapper = layout.findViewById(R.id.wrapper);
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Coloring by position means a page keeps its color when the pager rebuilds it.
        setBackground(wrapper, position);

        TextView eventName = layout.findViewById(R.id.eventName);
        TextView eventAddress = layout.findViewById(R.id.eventAddress);
        TextView eventDistance = layout.findViewById(R.id.eventDistance);
        TextView eventDescription = layout.findViewById(R.id.eventDescription);


        // Each text view is null-checked, so a layout variant may leave out any of them without
        // crashing.
        if(eventName != null) {
            FontClass.setFont(eventName, "fonts/Blueberry.ttf", mContext);
            eventName.setText(places.get(position).getString("place"));
        }

        if(eventAddress != null) {
            FontClass.setFont(eventAddress, "fonts/FilsonW04-Book.ttf", mContext);
            eventAddress.setText(places.get(position).getString("address"));
        }

        // The distance view only gets a font here; its text is left as the layout sets it.
        if(eventDistance != null)
            FontClass.setFont(eventDistance, "fonts/FilsonW04-Book.ttf", mContext);

        if(eventDescription != null) {
            FontClass.setFont(eventDescription, "fonts/FilsonW04-Thin.ttf", mContext);
            eventDescription.setText(places.get(position).getString("description"));
        }

        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout returned by instantiateItem for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero places gives an empty pager.
        return places.size();
    }

    /**
     * The wrapper background must be a GradientDrawable, or the cast fails. It is mutated, so each
     * page keeps its own color.
     */
    private void setBackground(ViewGroup bgElement, int position){

        GradientDrawable mDrawable = (GradientDrawable)bgElement.getBackground().mutate();

        mDrawable.setColor(ContextCompat.getColor(mContext, R.color.customBlue));
        // Position 7 gives 2, the purple color. Colors repeat every five pages.
        switch (position % 5){

            case 0:
                mDrawable.setColor(ContextCompat.getColor(mContext, R.color.customOrange));
                break;
            case 1:
                mDrawable.setColor(ContextCompat.getColor(mContext, R.color.customGreen));
                break;
            case 2:
                mDrawable.setColor(ContextCompat.getColor(mContext, R.color.customPurple));
                break;
            case 3:
                mDrawable.setColor(ContextCompat.getColor(mContext, R.color.customBlue));
                break;
            case 4:
                mDrawable.setColor(ContextCompat.getColor(mContext, R.color.customRed));
                break;
            default:
                mDrawable.setColor(ContextCompat.getColor(mContext, R.color.customRed));
        }
    }
}
