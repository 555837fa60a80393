/*
 * Checks the news list and its detail screen. The first tab of MainActivity fills in pages: 30
 * items, then 6 more after scrolling to the end, then no more. The other tests build NewsAdapter
 * directly from Gson-parsed News objects. They check the fallback date format, the featured image
 * URL after a Parcel round trip, and that tapping a row opens NewsActivity2 with the title, date
 * and content cleaned up.
 */
package com.rentazo.carnavaldebarranquilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentazo.carnavaldebarranquilla.activities.MainActivity;
import com.rentazo.carnavaldebarranquilla.activities.NewsActivity2;
import com.rentazo.carnavaldebarranquilla.adapters.NewsAdapter;
import com.rentazo.carnavaldebarranquilla.models.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Selecting the last item only records the selection. The explicit measure and layout at 480
     * by 800 make the ListView position and bind its last rows, and the next page load depends on
     * that.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void theTabListsPageOneAndAppendsPageTwoAtTheEnd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment's root view is the ListView itself.
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        Wait.until(() -> list.getCount() == 30);
        // Items run newest first: row 0 is noticia 36, and after page two, row 35 is noticia 1.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Reina del Carnaval: Barranquilla presenta la noticia 36", text(first, R.id.title));
        assertEquals("Dic-20-2018", text(first, R.id.txt_date));

        scrollToEnd(list);
        Wait.until(() -> list.getCount() == 36);
        assertEquals("Danza del Torito: Barranquilla ensaya la noticia 1",
                text(list.getAdapter().getView(35, null, list), R.id.title));

        // Past the last page the site answers 400: the list stays as it is.
        scrollToEnd(list);
        // A fixed wait is used because no change is expected here.
        Wait.idle(1000);
        assertEquals(36, list.getCount());
    }

    @Test
    public void anIsoDateFallsBackToDayMonthYear() {
        // Fixing the default locale fixes the month name that the assertion expects.
        Locale.setDefault(Locale.ENGLISH);
        News news = new Gson().fromJson("{\"date\":\"2019-03-05T10:00:00\",\"title\":{\"rendered\":\"T\"}}", News.class);
        NewsAdapter adapter = new NewsAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(news)), new HashMap<>());
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // 2019-03-05T10:00:00 becomes 5Mar2019: an unpadded day, a short month name and the year,
        // with no separators and no time.
        assertEquals("5Mar2019", text(row, R.id.txt_date));
    }

    @Test
    public void theFeaturedImageIsFoundAfterAParcel() {
        // Only the nested medium_large source_url is set. The test checks that getImageUrl still
        // finds it after writeToParcel and CREATOR rebuild the object.
        News news = new Gson().fromJson("{\"better_featured_image\":{\"media_details\":{\"sizes\":"
                + "{\"medium_large\":{\"source_url\":\"http://x/a.jpg\"}}}}}", News.class);
        Parcel parcel = Parcel.obtain();
        news.writeToParcel(parcel, 0);
        // Reading must start at position 0, where writing began.
        parcel.setDataPosition(0);
        assertEquals("http://x/a.jpg", News.CREATOR.createFromParcel(parcel).getImageUrl());
    }

    @Test
    public void aTappedPostOpensInNewsActivity2() {
        News news = new Gson().fromJson("{\"date\":\"3 Dic 2018\",\"title\":{\"rendered\":\"Batalla\"},"
                + "\"content\":{\"rendered\":\"Flores &amp; danza &#8220;hoy&#8221;\"},\"link\":\"http://x/?p=1\"}", News.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsAdapter adapter = new NewsAdapter(host, new ArrayList<>(Collections.singletonList(news)), new HashMap<>());
        // The started intent is only recorded, so NewsActivity2 is then built from that same
        // intent.
        adapter.getView(0, null, new FrameLayout(host)).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsActivity2.class.getName(), opened.getComponent().getClassName());

        NewsActivity2 detail = Robolectric.buildActivity(NewsActivity2.class, opened).setup().get();
        assertEquals("Batalla", text(detail.getWindow().getDecorView(), R.id.title));
        // The date 3 Dic 2018 shows as 3 Dic . 2018. In the content, each of the three HTML
        // entities comes out as four tabs.
        assertEquals("3 Dic . 2018", text(detail.getWindow().getDecorView(), R.id.date));
        assertEquals("Flores \t\t\t\t danza \t\t\t\thoy\t\t\t\t", text(detail.getWindow().getDecorView(), R.id.description));
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
