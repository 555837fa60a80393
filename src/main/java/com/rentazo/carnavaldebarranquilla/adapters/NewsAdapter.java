/*
 * Binds each News item into a newly inflated row that shows its title, a reformatted date and a
 * cover image, and opens NewsActivity2 when the row is tapped. The date text is built from the
 * item's own date string. A space-separated date is reordered, and anything else is parsed as a
 * timestamp and rebuilt from a Calendar, with getMonthForInt supplying the month name. The colour
 * sent to the detail screen comes from getBackgroundColor, so it cycles with the row position.
 * loadAd fetches an ad unit code from Parse in the background and places a banner into a given
 * container.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentazo.carnavaldebarranquilla.ColoredCard;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.activities.NewsActivity2;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.rentazo.carnavaldebarranquilla.models.News;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.parse.GetCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class NewsAdapter extends ArrayAdapter<News> {
    /**
     * Set once from the list size at construction, so later add or remove calls on the adapter do
     * not change it.
     */
    int elementCount;
    Context context;

    public NewsAdapter(Context context, ArrayList<News> news, Map<String, ColoredCard> colors){
        super(context,0, news);
        elementCount = news.size();
        this.context = context;
    }

    /**
     * Replaced on every loadAd call, and the Parse callback reads it when it runs rather than when
     * the call was made.
     */
    private PublisherAdView mPublisherAdView;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Obtener el item de datos para la vista. Posicion.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.test_news,parent,false);
        // Rows are never recycled: a new view is inflated on every call, so the lookups below
        // always read fresh children.
        final News news = getItem(position);
        //Lookup de view.
        View adContainer = convertView.findViewById(R.id.adMobView);
        TextView tvTitle = convertView.findViewById(R.id.title);
        TextView txtDate = convertView.findViewById(R.id.txt_date);
        FontClass.setFont(txtDate,"fonts/Poppins-Italic.ttf",context);
        FontClass.setFont(tvTitle,"fonts/Poppins-SemiBold.ttf",context);
        ImageView ivCover = convertView.findViewById(R.id.cover);
        String date = news.getDate();//"3 Dic 2018"
        try{
            // Reorders a day-month-year string to month-day-year, so "3 Dic 2018" becomes
            // "Dic-3-2018". A string with fewer than three space-separated parts throws here and
            // falls to the timestamp branch.
            txtDate.setText(date.split(" ")[1]+"-"+date.split(" ")[0]+"-"+date.split(" ")[2]);
        }catch(ArrayIndexOutOfBoundsException e){
            // Fall back to an ISO-like timestamp when the date has no spaces
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                // The parse uses the device time zone because none is set. On a ParseException the
                // date view keeps whatever text the layout gave it.
                Date myDate = dt.parse(date);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(myDate.getTime());

                String monthString = getMonthForInt(cal.get(Calendar.MONTH));


                // Joins day, the first three letters of the month name and year with no
                // separators, so "2019-02-23T10:00:00" shows "23Feb2019" in an English locale.
                txtDate.setText( cal.get(Calendar.DAY_OF_MONTH)+monthString.substring(0,3) + cal.get(Calendar.YEAR));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

        }
        tvTitle.setText(news.getTitle());
        // The placeholder stays visible until the image loads, and it remains if the load fails.
        Picasso.with(getContext()).load(news.getImageUrl()).
                placeholder(R.drawable.new_feed_default_image).into(ivCover);
        convertView.setOnClickListener(

                v -> {
                    Intent intent = new Intent(getContext(), NewsActivity2.class);
                    // putExtra accepts the News object only because News is Serializable or
                    // Parcelable.
                    intent.putExtra("news", news);
                    intent.putExtra("url", news.getImageUrl());
                    // The position-based colour lets the detail screen match the row's cycle slot,
                    // for example position 5 sends green.
                    intent.putExtra("color", getBackgroundColor(position));
                    getContext().startActivity(intent);
                }
        );

        //Muestra el resultado en la vista.

        return convertView;
    }
    /**
     * Takes a zero-based month, as Calendar.MONTH gives. Names come from the default locale, and
     * any value outside 0 to 11 returns "wrong".
     */
    String getMonthForInt(int m) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (m >= 0 && m <= 11 ) {
            month = months[m];
        }
        return month;
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest. For example,
     * 16dp at density 2.0 gives 32.
     */
    public static int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
    }

    @SuppressWarnings("unused")
    private Animation inFromRightAnimation() {

        // Starts one full parent width to the right and slides to the view's own position.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(200);
        inFromRight.setInterpolator(new DecelerateInterpolator());
        return inFromRight;
    }

    void loadAd(final View adContainer) {
        mPublisherAdView = new PublisherAdView(context);
        // Asks Parse for the first "Ad" object whose platform is "android". The result arrives
        // later on the callback, not before this method returns.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Ad");
        query.whereEqualTo("platform", "android");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, com.parse.ParseException e) {
                // Size and ad unit id must be set before loadAd is called on the view. The
                // container must be a RelativeLayout or the cast throws.
                if (e == null) {
                    mPublisherAdView.setAdSizes(AdSize.BANNER);
                    mPublisherAdView.setAdUnitId(object.getString("code"));
                    ((RelativeLayout)adContainer).addView(mPublisherAdView);
                    PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
                    mPublisherAdView.loadAd(publisherAdRequest);
                } else {
                    //Something went wrong.
                    Log.e("Error", "Error Load");
                }
            }
        });
    }

    /**
     * Cycles four colors by position. For example, index 6 gives 2, which is purple. A negative
     * index gives a negative remainder and falls to black.
     */
    public int getBackgroundColor(int index) {
        switch (index % 4) {
            case 0:
                return ContextCompat.getColor(context, R.color.customOrange);
            case 1:
                return ContextCompat.getColor(context, R.color.customGreen);
            case 2:
                return ContextCompat.getColor(context, R.color.customPurple);
            case 3:
                return ContextCompat.getColor(context, R.color.customBlue);
            default:
                return Color.BLACK;
        }
    }


}
