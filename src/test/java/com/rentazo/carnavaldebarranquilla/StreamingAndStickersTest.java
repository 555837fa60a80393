/*
 * Robolectric tests that start MainActivity and drive its main looper until server answers fill
 * the streaming list and the sticker pager, then check the rendered rows and sticker URLs. The
 * tabs are reached by their index in the fragment manager, so the tests depend on that order. One
 * test feeds StreamAdapter a hand-built ParseObject instead.
 */
package com.rentazo.carnavaldebarranquilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.parse.ParseObject;
import com.rentazo.carnavaldebarranquilla.activities.MainActivity;
import com.rentazo.carnavaldebarranquilla.adapters.ScreenSlidePagerAdapter;
import com.rentazo.carnavaldebarranquilla.adapters.StreamAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StreamingAndStickersTest {

    private MainActivity activity;

    @Before
    public void start() {
        // The expected time and date texts depend on the default time zone and locale, so both are
        // pinned for every test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theStreamingTabListsTheBroadcasts() {
        // Assumes the fifth-added-minus-one fragment, index 3, is the streaming tab and that its
        // root view is the ListView.
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(3).getView();
        // Runs the looper until all three broadcasts arrive, failing after the Wait timeout.
        Wait.until(() -> list.getCount() == 3);
        String[][] rows = {
                {"Batalla de Flores en vivo", "10:00 AM - 06 de Feb 2027"},
                {"Gran Parada en vivo", "10:00 AM - 07 de Feb 2027"},
                {"Festival de Orquestas en vivo", "8:00 PM - 08 de Feb 2027"}};
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter inflate a fresh row each time.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        }
    }

    @Test
    public void aBroadcastWithoutAnImageIsListed() {
        ParseObject stream = ParseObject.create("Streaming");
        stream.put("title", "Sin portada");
        stream.put("hour", "9:00 AM");
        // No image field is set; the expected text shows this date renders as 08 Feb 2027 in UTC,
        // after the "hour" string.
        stream.put("date", new Date(1802098800000L));
        StreamAdapter adapter = new StreamAdapter(activity, new ArrayList<>(Arrays.asList(stream)), new HashMap<>());
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("9:00 AM - 08 de Feb 2027", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
    }

    @Test
    public void theStickersTabPagesThroughEverySticker() {
        ViewPager pager = (ViewPager) activity.getSupportFragmentManager().getFragments().get(4).getView();
        // The adapter appears only once the sticker data has been loaded.
        Wait.until(() -> pager.getAdapter() != null);
        ScreenSlidePagerAdapter adapter = (ScreenSlidePagerAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        List<String> files = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String url = adapter.getItem(i).getArguments().getString("url");
            // The URL is passed as the message so a failure shows it; an empty URL is allowed.
            assertTrue(url, url.isEmpty() || url.startsWith("http://127.0.0.1:1337/parse/files/carnaval/"));
            // Keeps the text after the last underscore, e.g. "..._sticker1.png" gives
            // "sticker1.png"; an empty URL gives lastIndexOf -1 and so "".
            files.add(url.substring(url.lastIndexOf('_') + 1));
        }
        // Natural order makes the check independent of the server's order; "" sorts first.
        files.sort(null);
        assertEquals(Arrays.asList("", "sticker1.png", "sticker2.png", "sticker3.png"), files);
    }
}
