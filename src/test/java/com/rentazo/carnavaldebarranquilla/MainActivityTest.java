/*
 * Starts MainActivity under Robolectric and checks what it shows and starts: five titled tabs with
 * the first highlighted, the Spanish locale, the banner dialog, how paging restyles the tabs, the
 * toast for a denied audio permission, the screens two buttons open, and the service started at
 * launch. start() builds a fresh, fully set-up activity before each test. The tab helper reads
 * each tab's custom view through mTabIndicator, and the title, indicator and colour checks all go
 * through it.
 */
package com.rentazo.carnavaldebarranquilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;


import com.rentazo.carnavaldebarranquilla.Service.MusicPlayer;
import com.rentazo.carnavaldebarranquilla.Service.OnClearFromRecentService;
import com.rentazo.carnavaldebarranquilla.activities.MainActivity;
import com.rentazo.carnavaldebarranquilla.activities.ScheduleActivity;
import com.rentazo.carnavaldebarranquilla.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so the banner, the
        // permission request and the service start are already recorded when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getTabAt returns null past the last tab, so a position outside 0 to 4 throws here.
     */
    private View tab(int position) {
        return activity.mTabIndicator.getTabAt(position).getCustomView();
    }

    @Test
    public void opensWithFiveTitledTabsAndTheBanner() {
        String[] titles = {"Noticia", "Calendario", "Emisora", "Streaming", "Stickers"};
        assertEquals(5, activity.mViewPager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) tab(i).findViewById(R.id.tabTitle)).getText().toString());
        }
        assertEquals(View.VISIBLE, tab(0).findViewById(R.id.indicator).getVisibility());
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(activity.getSupportActionBar() != null);

        // The banner is the latest dialog shown during setup, and its close button must dismiss
        // it.
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        banner.findViewById(R.id.btn_close).performClick();
        assertFalse(banner.isShowing());
    }

    @Test
    public void pagingHighlightsTheNewTabAndDimsTheOld() {
        // Without smooth scrolling the page changes at once, so the tab restyling can be checked
        // with no wait.
        activity.mViewPager.setCurrentItem(2, false);
        assertEquals(2, activity.currentTabPosition);
        assertEquals(View.VISIBLE, tab(2).findViewById(R.id.indicator).getVisibility());
        // The selected tab gets white text and a visible indicator. The old tab gets the dimmed
        // colour and an INVISIBLE indicator, which keeps its space in the layout.
        assertEquals(Color.WHITE, ((TextView) tab(2).findViewById(R.id.tabTitle)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, tab(0).findViewById(R.id.indicator).getVisibility());
        assertEquals(Color.parseColor("#CCBABAEF"), ((TextView) tab(0).findViewById(R.id.tabTitle)).getCurrentTextColor());
    }

    @Test
    public void aDeniedAudioPermissionShowsItsToast() {
        // The activity asks for RECORD_AUDIO at launch, and the test replays that request code
        // with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions Denied to record audio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAndAgendaButtonsOpenTheirScreens() {
        // Settings opens with a plain start, while the agenda opens with a start for result using
        // request code 5. Each one is therefore read from its own shadow queue.
        activity.findViewById(R.id.img_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.img_agent).performClick();
        ShadowActivity.IntentForResult agenda = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScheduleActivity.class.getName(), agenda.intent.getComponent().getClassName());
        assertEquals(5, agenda.requestCode);
    }

    @Test
    public void settingsBackButtonFinishes() {
        // The activity is built separately because Robolectric only records the intent that the
        // settings button started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void removingTheTaskStopsTheMusicPlayer() {
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), started.getComponent().getClassName());

        // A separate instance gets onTaskRemoved with a null intent. The stop it issues is read
        // from the application's shadow and must name MusicPlayer.
        Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(null);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MusicPlayer.class.getName(), stopped.getComponent().getClassName());
    }
}
