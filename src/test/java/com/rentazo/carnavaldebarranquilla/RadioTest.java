/*
 * Exercises the radio tab of MainActivity together with the MusicPlayer service. Pressing play
 * sends a select intent carrying the station, and the test starts MusicPlayer with that intent.
 * The play button's icon and alpha are then checked as they follow the broadcasts the service
 * sends back. Other tests cover the waveform visualizer, pausing on focus loss, other players'
 * command broadcasts, asking for focus again, a destroyed screen ignoring the session id, and
 * NotificationActionService. Robolectric only records started services, so the test hands the
 * intents to a ServiceController itself and destroys it after each test.
 */
package com.rentazo.carnavaldebarranquilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentazo.carnavaldebarranquilla.Service.MusicPlayer;
import com.rentazo.carnavaldebarranquilla.Service.NotificationActionService;
import com.rentazo.carnavaldebarranquilla.activities.MainActivity;
import com.rentazo.carnavaldebarranquilla.fragments.RadioFragment;
import com.rentazo.carnavaldebarranquilla.models.StationObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private MainActivity activity;
    private RadioFragment radio;
    private ImageView button;
    private ServiceController<MusicPlayer> player;
    /**
     * Holds the button alpha seen when a loading broadcast arrives, or -1 if none arrived.
     */
    private float alphaWhileLoading = -1;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third fragment is the radio tab, the one titled Emisora.
        radio = (RadioFragment) activity.getSupportFragmentManager().getFragments().get(2);
        button = radio.getView().findViewById(R.id.btn_play);
        // Listens to the same actionPlay broadcasts the fragment uses. It records the button alpha
        // at the moment a loading broadcast arrives, because by the time the test looks, the alpha
        // is back to 1.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("loading".equals(intent.getStringExtra("type"))) {
                    alphaWhileLoading = button.getAlpha();
                }
            }
        }, new IntentFilter("actionPlay"));
    }

    @After
    public void stop() {
        // Only playTheStation sets player, so tests that never play have nothing to destroy.
        if (player != null) {
            player.destroy();
        }
    }

    /** Pops the services the activity started and gives the last. */
    private Intent lastStartedService() {
        Intent last = null;
        // Returns null when nothing was recorded.
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    private int icon() {
        // The icon is identified by the resource id its drawable was created from, so the tests
        // can wait for an icon to change.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Presses play and starts MusicPlayer with what the press sent, as Android would. */
    private void playTheStation() {
        button.performClick();
        Intent select = lastStartedService();
        assertEquals("select", select.getAction());
        StationObj station = select.getParcelableExtra("station");
        assertEquals(activity.getString(R.string.radio_stream_url), station.getUrl());
        // This start uses flags 0 and start id 1, and later commands use higher ids.
        player = Robolectric.buildService(MusicPlayer.class, select).create().startCommand(0, 1);
        // Once playing, the button shows the stop icon. While loading it was dimmed to 0.2, and
        // afterwards it is back to full alpha.
        Wait.until(() -> icon() == R.drawable.ic_stop);
        assertEquals(0.2f, alphaWhileLoading, 0f);
        assertEquals(1f, button.getAlpha(), 0f);
    }

    @Test
    public void playAndPauseTheStationWithItsVisualizer() throws Exception {
        playTheStation();

        // mVisualizer is private and is read by reflection. The test waits for it to become
        // non-null.
        Field field = RadioFragment.class.getDeclaredField("mVisualizer");
        field.setAccessible(true);
        Wait.until(() -> {
            try {
                return field.get(radio) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ShadowVisualizer visualizer = shadowOf((Visualizer) field.get(radio));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // The waveform is flat at 128 except for one sample that is 90 above it, and the
                // bar is expected to show that 90.
                java.util.Arrays.fill(waveform, (byte) 128);
                waveform[3] = (byte) (128 + 90);
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        assertEquals(90, ((ProgressBar) radio.getView().findViewById(R.id.visualizer)).getProgress());

        button.performClick();
        Intent pause = lastStartedService();
        assertEquals("pause", pause.getAction());
        // The pause intent goes to the same service controller with start id 2.
        player.withIntent(pause).startCommand(0, 2);
        Wait.until(() -> icon() == R.drawable.ic_play_music);
    }

    @Test
    public void focusLossPausesAndOtherPlayersCommandsAreFollowed() {
        playTheStation();
        AudioManager audio = (AudioManager) player.get().getSystemService(Context.AUDIO_SERVICE);
        // A focus loss sent to the service's last focus request listener brings back the play
        // icon.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Wait.until(() -> icon() == R.drawable.ic_play_music);

        // Another player's pause command broadcast brings this button back to the stop icon, and
        // that player's play command returns it to the play icon.
        activity.sendBroadcast(new Intent("com.sec.android.app.music.musicservicecommand.pause"));
        Wait.until(() -> icon() == R.drawable.ic_stop);
        activity.sendBroadcast(new Intent("com.sec.android.app.music.musicservicecommand")
                .putExtra("command", "play"));
        Wait.until(() -> icon() == R.drawable.ic_play_music);
    }

    @Test
    public void playAfterAFocusLossOrAStopAsksForFocusAgain() {
        playTheStation();
        ShadowAudioManager audio = shadowOf((AudioManager) player.get().getSystemService(Context.AUDIO_SERVICE));
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Wait.until(() -> icon() == R.drawable.ic_play_music);

        // Refused focus: nothing plays or loads.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // Every play command asks for focus again, so the refused answer must leave both the icon
        // and the alpha unchanged.
        player.withIntent(new Intent("play")).startCommand(0, 2);
        Wait.idle(1000);
        assertEquals(R.drawable.ic_play_music, icon());
        assertEquals(1f, button.getAlpha(), 0f);

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        player.withIntent(new Intent("play")).startCommand(0, 3);
        Wait.until(() -> icon() == R.drawable.ic_stop);

        // After a stop, the new request still has the listener, so a loss pauses again.
        player.get().stop();
        player.withIntent(new Intent("play")).startCommand(0, 4);
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Wait.until(() -> icon() == R.drawable.ic_play_music);
    }

    @Test
    public void aDestroyedScreenNoLongerTakesTheSessionId() throws Exception {
        // A second MainActivity is built and destroyed. Its radio fragment must ignore a later
        // audioSessionIdApp local broadcast and keep mVisualizer null.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        RadioFragment goneRadio = (RadioFragment) gone.get().getSupportFragmentManager().getFragments().get(2);
        gone.destroy();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("audioSessionIdApp").putExtra("audioSessionId", 1));
        Wait.idle(100);
        Field field = RadioFragment.class.getDeclaredField("mVisualizer");
        field.setAccessible(true);
        assertNull(field.get(goneRadio));
    }

    @Test
    public void theNotificationActionTogglesThroughActionPlay() {
        button.performClick();
        // The select start from the first press is drained here, so the next checks see only what
        // the notification action starts.
        lastStartedService();

        new NotificationActionService().onReceive(activity, new Intent("actionplay"));
        Wait.idle(100);
        assertEquals("play", lastStartedService().getAction());

        // After an actionPlay broadcast of type pause, the same notification intent leads to a
        // pause start instead of a play start.
        activity.sendBroadcast(new Intent("actionPlay").putExtra("type", "pause"));
        new NotificationActionService().onReceive(activity, new Intent("actionplay"));
        Wait.idle(100);
        assertEquals("pause", lastStartedService().getAction());
        assertNotNull(button.getDrawable());
    }
}
