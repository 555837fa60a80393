/*
 * Drives PlaybackService by calling its methods directly. Commands go in through onStartCommand
 * with an action, extras and a Messenger, and the replies come back as Bundles handled on the main
 * looper. The test also subscribes itself on the default EventBus to collect ForceSyncCallback and
 * PlaybackStatusEvent posts. It posts file, station, sync and stop events to drive the service.
 * Before each play, ShadowMediaPlayer gets media info for the URL. The MediaPlayer, the stream
 * player and TelephonyManager are read through the service's fields. The test and the service are
 * both unregistered from the bus after each test.
 */
package com.rentazo.carnavaldebarranquilla.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.Player;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.Wait;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    /**
     * audioAt registers media info for this URL before every play.
     */
    private static final String TRACK = "file:///sdcard/Music/emisora.wav";

    private PlaybackService service;
    /**
     * These are copy-on-write lists because the test's waits read them while replies and events
     * keep being added.
     */
    private final List<Bundle> messages = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.getData());
        }
    });

    /**
     * EventBus finds these two subscriber methods once start() registers the test.
     */
    @Subscribe
    public void on(ForceSyncCallback callback) {
        events.add(callback);
    }

    @Subscribe
    public void on(PlaybackStatusEvent event) {
        events.add(event);
    }

    @Before
    public void start() {
        service = Robolectric.buildService(PlaybackService.class).create().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // The service itself reacts to posted events, so it is removed from the bus here as well.
        EventBus.getDefault().unregister(service);
    }

    private static void audioAt(String url, int durationMs) {
        // Tells ShadowMediaPlayer that this URL can be played with the given duration in
        // milliseconds and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private void command(String action, Bundle extras) {
        // Every command carries the Messenger under handler so the service can reply. The start id
        // is always 1.
        service.onStartCommand(new Intent(action).putExtra("handler", messenger).putExtras(extras), 0, 1);
    }

    private void playTrack() {
        audioAt(TRACK, 60000);
        Bundle extras = new Bundle();
        extras.putString("track", TRACK);
        command("play-track", extras);
        // The wait succeeds once any reply so far has playing set to true.
        Wait.until(() -> messages.stream().anyMatch(m -> m.getBoolean("playing")));
    }

    private boolean finished() {
        return events.stream().anyMatch(e -> e instanceof PlaybackStatusEvent && ((PlaybackStatusEvent) e).finished);
    }

    @Test
    public void aTrackPlaysAndReportsItsProgressAndAPauseIsReportedOnAttach() {
        playTrack();
        assertTrue(service.mPlayer.isPlaying());
        // Replies are cleared before a command, so the first new reply is the answer to it.
        messages.clear();
        command("get-progress", new Bundle());
        Wait.until(() -> !messages.isEmpty());
        assertTrue(messages.get(0).containsKey("progress"));

        command("pause", new Bundle());
        assertFalse(service.mPlayer.isPlaying());
        messages.clear();
        command("attach", new Bundle());
        Wait.until(() -> !messages.isEmpty());
        // After a pause, attach replies with just-stopped true and justPlaying false.
        assertTrue(messages.get(0).getBoolean("just-stopped"));
        assertFalse(messages.get(0).getBoolean("justPlaying"));
    }

    @Test
    public void playAnswersWithTheStationId() {
        // As on a device, preparing with no source throws IllegalStateException.
        shadowOf(service.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Bundle extras = new Bundle();
        extras.putInt("stationId", 7);
        // A play command with stationId 7 gets two replies, and each one carries the 7 back.
        command("play", extras);
        Wait.until(() -> messages.size() == 2);
        for (Bundle message : messages) {
            assertEquals(7, message.getInt("stationId"));
        }
    }

    @Test
    public void stopHidesTheNotificationAndPlayStartsTheTrackAgain() {
        shadowOf(service.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        playTrack();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playing a track shows notification 10212. Stop pauses the player and removes that
        // notification, and a later play starts the player again.
        assertNotNull(shadowOf(notifications).getNotification(10212));
        command("stop", new Bundle());
        assertFalse(service.mPlayer.isPlaying());
        assertNull(shadowOf(notifications).getNotification(10212));

        command("play", new Bundle());
        Wait.until(() -> service.mPlayer.isPlaying());
    }

    @Test
    public void theSameTrackAgainStopsItAndOnceMoreReplaysIt() {
        playTrack();
        Bundle extras = new Bundle();
        // new String gives an equal but distinct string, so the service must match tracks by
        // content. Sending the same track again stops it, and sending it once more replays it.
        extras.putString("track", new String(TRACK));
        command("play-track", extras);
        Wait.idle(500);
        assertFalse(service.mPlayer.isPlaying());

        command("play-track", extras);
        Wait.until(() -> service.mPlayer.isPlaying());
    }

    @Test
    public void aDestroyedServiceLeavesTheEventBus() {
        service.onDestroy();
        assertFalse(EventBus.getDefault().isRegistered(service));
    }

    @Test
    public void aParseFilePlaysSyncsAndReportsItsEnd() {
        AtomicReference<ParseObject> sticker = new AtomicReference<>();
        // The sticker sk01 is fetched in the background through Parse, and its image file provides
        // the URL to play.
        ParseQuery.getQuery("Sticker").getInBackground("sk01", (object, e) -> sticker.set(object));
        Wait.until(() -> sticker.get() != null);
        ParsePlayableFile file = new ParsePlayableFile();
        file.setParseFile(sticker.get().getParseFile("image"));
        String url = file.getParseFile().getUrl();
        // A one-second duration lets the clip end soon, which the final wait relies on.
        audioAt(url, 1000);

        EventBus.getDefault().post(file);
        // Posting the file makes the service play it and store its URL in currentSourceUrl.
        Wait.until(() -> service.mPlayer.isPlaying() && url.equals(service.currentSourceUrl));
        EventBus.getDefault().post(new ForceSyncEvent());
        // ForceSyncEvent is answered with a ForceSyncCallback holding the current URL, and the
        // test expects it to be the first collected event.
        assertEquals(url, ((ForceSyncCallback) events.get(0)).mUrl);

        Wait.until(this::finished);
    }

    @Test
    public void aStationStreamsAndForceStopStopsBothPlayers() {
        playTrack();
        // A StationPlayableFile for the radio stream URL starts the stream player while the track
        // is still playing.
        EventBus.getDefault().post(new StationPlayableFile(RuntimeEnvironment.getApplication().getString(R.string.radio_stream_url)));
        Wait.until(() -> service.player != null && service.player.getPlaybackState() != Player.STATE_IDLE);

        // ForceStopPlaybackEvent stops both players and posts a finished status at once, so the
        // assertions need no wait.
        EventBus.getDefault().post(new ForceStopPlaybackEvent());
        assertTrue(finished());
        assertFalse(service.mPlayer.isPlaying());
        assertEquals(Player.STATE_IDLE, service.player.getPlaybackState());

        events.clear();
        // The force-stop command also posts a finished status.
        command("force-stop", new Bundle());
        assertTrue(finished());
    }

    @Test
    public void aRingingCallStopsPlaybackOnceBound() {
        // The test grants READ_PHONE_STATE and calls onBind before playing. It then sets the
        // ringing state on the shadow of the service's TelephonyManager and expects playback to
        // stop with justStopped set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        service.onBind(new Intent());
        playTrack();
        shadowOf(service.mgr).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Wait.idle(100);
        assertFalse(service.mPlayer.isPlaying());
        assertTrue(service.justStopped);
    }
}
