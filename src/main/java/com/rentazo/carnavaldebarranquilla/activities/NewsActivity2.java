/*
 * Shows one news item taken from intent extras: a Parcelable News under "news" and a cover image
 * URL under "url". onCreate binds the views and calls setup. setup fills the title, a reordered
 * date, and the description with "&...;" sequences replaced, then loads the cover through Picasso.
 * loadAd reads an ad unit code from the first Parse "Ad" object for android and loads a banner
 * into adContainer. listen sends the news URL through a share chooser.
 */
package com.rentazo.carnavaldebarranquilla.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.rentazo.carnavaldebarranquilla.models.News;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsActivity2 extends AppCompatActivity {

    public Toolbar mToolbar;
    public ImageView mCover;
    public TextView mTitle;
    public TextView mDescription;
    public Target mHeaderTarget;
    public Context mContext;
    public TextView mDate;
    public TextView mDayNumber;
    public TextView mDayName;
    public Button shareButton;
    private News mNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news2);
        mToolbar = findViewById(R.id.toolbar);
        mCover = findViewById(R.id.cover);
        mTitle = findViewById(R.id.title);
        mDescription = findViewById(R.id.description);
        mContext = this;
        // "news" and "url" are read from the extras. "color" is passed on to setup as padColor.
        mNews = getIntent().getExtras().getParcelable("news");
        String imageUrl = getIntent().getExtras().getString("url");
        int color = getIntent().getExtras().getInt("color");

        mDate = findViewById(R.id.date);

        setup(mNews, color, imageUrl);

        findViewById(R.id.btn_back).setOnClickListener(view -> onBackPressed());
    }



    /**
     * The non-greedy match runs from each "&" to the nearest ";". For example, "a&amp;b" becomes
     * "a" plus four tabs plus "b".
     */
    private static final Pattern WEIRD_TEXT = Pattern.compile("&(.*?);");

    /**
     * Any "&...;" sequence is replaced and all other text is returned unchanged. content must not
     * be null.
     */
    private String removeWeirdText(String content) {
        Matcher m = WEIRD_TEXT.matcher(content);
        return m.replaceAll("\t\t\t\t");
    }

    public void setup(News news, int padColor, String url) {

        mTitle.setText(news.getTitle());
        FontClass.setFont(findViewById(R.id.title_toolbar), "fonts/Poppins-Bold.ttf",this);
        String dateOld = news.getDate();
        // The date must have at least three space-separated parts, in the order month, day, year.
        // For example, "a b c" is shown as "a b . c". A date with fewer parts throws an
        // ArrayIndexOutOfBoundsException.
        String day = dateOld.split(" ")[1];
        String month = dateOld.split(" ")[0];
        String year = dateOld.split(" ")[2];
        final String date = String.format("%s %s . %s", month, day, year);
        mDate.setText(date);
        // Upper-casing changes only how the text is displayed; the stored text keeps its case.
        mDate.setAllCaps(true);

        FontClass.setFont(mTitle, "fonts/Poppins-SemiBold.ttf",this);
        FontClass.setFont(mDate, "fonts/Poppins-Regular.ttf",this);
        FontClass.setFont(mDescription, "fonts/Poppins-Regular.ttf",this);

        mDescription.setText(removeWeirdText(news.getContent()));


        // Draws the cover above any overlapping siblings in its parent.
        mCover.bringToFront();
        // The placeholder shows until the image at url has loaded.
        Picasso.with(getApplicationContext()).load(url).placeholder(R.drawable.new_feed_default_image).into(mCover);
    }

    /**
     * applyDimension multiplies by the display density. For example, 16 dp at density 2.0 becomes
     * 32 px, and the result is rounded to the nearest integer.
     */
    public static int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
    }

    /**
     * The scale is densityDpi / 160. For example, 480 dpi gives 3.0, so 10 dp becomes 30 px, left
     * unrounded. Uses mContext, so it works only after onCreate has set it.
     */
    public float convertDpToPixel(float dp) {
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }



    private View adContainer;
    private PublisherAdView mPublisherAdView;

    /**
     * Fetches the first "Ad" row whose platform is "android" in the background. The ad size and
     * unit id have to be set before loadAd. An error is only logged.
     */
    void loadAd() {

        mPublisherAdView = new PublisherAdView(this);


        ParseQuery query = ParseQuery.getQuery("Ad");

        query.whereEqualTo("platform", "android");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    mPublisherAdView.setAdSizes(AdSize.BANNER);
                    mPublisherAdView.setAdUnitId(object.getString("code"));

                    ((RelativeLayout) adContainer).addView(mPublisherAdView);
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .build();
                    mPublisherAdView.loadAd(adRequest);
                } else {
                    Log.e("Error", "Error Load");
                }
            }
        });


    }


    /**
     * The share text holds a fixed promotional subject and the news URL, offered through a system
     * chooser.
     */
    public void listen() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Para ver más acerca de esta noticia descarga Carnaval de Barranquilla entrando a http://festival.example");
                intent.putExtra(Intent.EXTRA_TEXT, mNews.getNewsUrl());
                startActivity(Intent.createChooser(intent, "Compartir usando"));
            }
        });
    }
}
