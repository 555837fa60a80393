/*
 * Streams a station's URL through ExoPlayer from a started service and keeps playback in step with
 * audio focus. Start intents with the actions "select", "play" and "pause" drive play() and
 * pause(). play() requests focus, asks other players to pause, listens for their commands and
 * prepares a progressive source. The player's state listener then broadcasts "actionPlay" status
 * and calls startForeground with a play or pause notification. The flags mAudioFocusGranted,
 * mAudioIsPlaying and mStayPaused are shared by these calls, the focus listener and the command
 * receiver. onCreate must run first, as it builds the player, data source factory, media session
 * and focus listener.
 */
package com.rentazo.carnavaldebarranquilla.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.activities.MainActivity;
import com.rentazo.carnavaldebarranquilla.models.StationObj;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Objects;

public class MusicPlayer extends Service {

    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer exoPlayer;
    private static final String TAG = "BEST PRACTICES MUSIC PLAYER";
    private MediaPlayer mPlayer;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    private Context mContext;
    /**
     * Set only when a focus request succeeds, and cleared when abandoning succeeds or on
     * AUDIOFOCUS_LOSS. While it is false, pause and stop do nothing and play asks for focus again.
     */
    private boolean mAudioFocusGranted;
    /**
     * Set by play right after playWhenReady is turned on, and cleared by pause and stop. While it
     * is true, play returns at once.
     */
    private boolean mAudioIsPlaying;
    /**
     * Set by a "pause" intent and by AUDIOFOCUS_LOSS, and cleared by play. While it is true, a
     * later AUDIOFOCUS_GAIN does not restart playback.
     */
    private boolean mStayPaused;
    private StationObj mStationObj;
    private BroadcastReceiver mIntentReceiver;
    /**
     * Holds the listener added by the latest play, so the next play can remove it before adding
     * its own.
     */
    private AnalyticsListener mSessionListener;
    /**
     * Becomes true once setupBroadcastReceiver registers mIntentReceiver; onDestroy unregisters
     * only in that case.
     */
    private boolean mReceiverRegistered;
    /**
     * The same id is passed to every startForeground call, so each new notification replaces the
     * last; onDestroy cancels this id.
     */
    private static final int FOREGROUND_SERVICE_ID = 10211;
    /**
     * Action of the intent that the notification button sends to NotificationActionService.
     */
    public static final String ACTION_PLAY = "actionplay";
    MediaSessionCompat mediaSessionCompat;
    public String mSongUrl;
    public String mNameSong;
    /**
     * These are static and not final, so a constructor running below JELLY_BEAN rewrites them to
     * the older com.android.music names for every instance.
     */
    private static String SERVICE_CMD = "com.sec.android.app.music.musicservicecommand";
    private static String PAUSE_SERVICE_CMD = "com.sec.android.app.music.musicservicecommand.pause";
    private static String PLAY_SERVICE_CMD = "com.sec.android.app.music.musicservicecommand.play";
    private static final String CMD_NAME = "command";
    private static final String CMD_PLAY = "play";
    private static final String CMD_STOP = "pause";
    private static final String CMD_PAUSE = "pause";
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static MusicPlayer sInstance;

    /**
     * Public no-argument constructor as a Service needs; mContext stays null here until onCreate
     * sets it.
     */
    public MusicPlayer() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            SERVICE_CMD = "com.android.music.musicservicecommand";
            PAUSE_SERVICE_CMD = "com.android.music.musicservicecommand.pause";
            PLAY_SERVICE_CMD = "com.android.music.musicservicecommand.play";
        }
        mAudioFocusGranted = false;
        mAudioIsPlaying = false;
        mStayPaused = false;
        mReceiverRegistered = false;
    }

    /**
     * Used only by getInstance. It stores the given context as mContext instead of waiting for
     * onCreate.
     */
    private MusicPlayer(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            SERVICE_CMD = "com.android.music.musicservicecommand";
            PAUSE_SERVICE_CMD = "com.android.music.musicservicecommand.pause";
            PLAY_SERVICE_CMD = "com.android.music.musicservicecommand.play";
        }
        mAudioFocusGranted = false;
        mAudioIsPlaying = false;
        mStayPaused = false;
        mReceiverRegistered = false;
        mContext = context;
    }

    public static MusicPlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicPlayer(context);
        }
        return sInstance;
    }

    /**
     * The next play builds its source from this station's URL; a "select" intent also replaces it.
     */
    public void setStation(StationObj station) {
        mStationObj = station;
    }

    /**
     * Does nothing while already playing. Focus is requested only while it is not held. When the
     * request succeeds, other music is paused and the command receiver is set up; when it fails,
     * nothing plays.
     */
    public void play() {
        if (mAudioIsPlaying) {
        } else {
            // Request audio focus for playback
            if (!mAudioFocusGranted) {
                if (requestAudioFocus()) {
                    // forceMusicStop method to pause any music playback that might be going on
                    // before starting playback
                    forceMusicStop();
                    // Also set up a Broadcast receiver to listen for Intents that indicate some
                    // other music app is attempting to start.
                    setupBroadcastReceiver();
                } else {
                    return;
                }
            }

            // playWhenReady is set before prepare, so the stream starts as soon as it is ready and
            // the state listener sees STATE_READY with playWhenReady true.
            exoPlayer.setPlayWhenReady(true);
            mAudioIsPlaying = true;
            mStayPaused = false;
            try {
                // mStationObj must have been set by setStation or a "select" intent, since its URL
                // is parsed here.
                MediaSource audioSource = buildMediaSourceRadio(Uri.parse(mStationObj.getUrl()));
                // resetPosition is true, so the stream starts from its beginning; resetState is
                // false.
                exoPlayer.prepare(audioSource, true, false);
                // One listener at a time, so each session change is broadcast once.
                exoPlayer.removeAnalyticsListener(mSessionListener);
                exoPlayer.addAnalyticsListener(mSessionListener = new AnalyticsListener() {
                    @Override
                    public void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {
                        // 2.14 fixes the session when the player is built: it is known once audio
                        // is enabled.
                        int audioSessionId = exoPlayer.getAudioSessionId();
                        // Only receivers registered with LocalBroadcastManager in this process get
                        // the id, under the "audioSessionId" extra.
                        Intent intent = new Intent("audioSessionIdApp");
                        intent.putExtra("audioSessionId", audioSessionId);
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    }
                });
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * true sends "pause" with the pause icon; false sends "play" with the play icon. Each call
     * rebuilds the notification and puts the service in the foreground.
     */
    private void setPlayPause(boolean isPlaying) {
        if (isPlaying) {
            send(CMD_PAUSE);
            startForeground(FOREGROUND_SERVICE_ID, getNotification(R.drawable.ic_pause));
        }
        else {
            send(CMD_PLAY);
            startForeground(FOREGROUND_SERVICE_ID, getNotification(R.drawable.ic_play));
        }
    }

    /**
     * Sends the "actionPlay" broadcast to the whole system. "type" holds "play", "pause" or, from
     * buffering, "loading", and "id" holds the ExoPlayer audio session id.
     */
    private void send(String comando) {
        Intent intent = new Intent();
        intent.setAction("actionPlay");
        intent.putExtra("type", comando);
        intent.putExtra("id", exoPlayer.getAudioSessionId());
        mContext.sendBroadcast(intent);
    }

    /**
     * Relies on dataSourceFactory from onCreate; the default extractors detect the stream format
     * from its bytes.
     */
    private MediaSource buildMediaSourceRadio(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Keeps both focus and the command receiver, so a later play skips the focus request and
     * resumes at once. It leaves mStayPaused alone; callers set it.
     */
    public void pause() {
        if (!mAudioFocusGranted) {
        } else {
            if (mAudioIsPlaying) {
                exoPlayer.setPlayWhenReady(false);
                mAudioIsPlaying = false;
            }
        }
    }

    /**
     * Unlike pause, this gives up focus; if abandoning fails, mAudioFocusGranted stays true.
     */
    public void stop() {
        if (!mAudioFocusGranted) {
            return;
        }
        if (mAudioIsPlaying) {
            // AudioFocus is already granted at this point
            exoPlayer.stop();
            mAudioIsPlaying = false;
            abandonAudioFocus();      // We are stopped, stop holding Audio Focus
        }

    }

    /**
     * Returns the flag, not the request result, so a call while focus is held returns true without
     * asking the system again. The system reports later changes to mOnAudioFocusChangeListener.
     */
    private boolean requestAudioFocus() {
        if (!mAudioFocusGranted) {
            AudioManager am = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
            int result = am.requestAudioFocus(mOnAudioFocusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocusGranted = true;
            } else {
                Log.e(TAG, ">>>>>>>>>>>>> FAILED TO GET AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
            }
        }
        return mAudioFocusGranted;
    }

    /**
     * On failure the flag stays true, so pause and stop still act and play does not request focus
     * again.
     */
    private void abandonAudioFocus() {
        // relinquish audio focus
        AudioManager am = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
        int result = am.abandonAudioFocus(mOnAudioFocusChangeListener);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusGranted = false;
        } else {
            Log.e(TAG, ">>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
        }
    }

    /**
     * mReceiverRegistered ensures registration happens at most once per instance, and keeps the
     * registered receiver for onDestroy.
     */
    private void setupBroadcastReceiver() {
        if (mReceiverRegistered) return;
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                String cmd = intent.getStringExtra(CMD_NAME);
                Log.i(TAG, "mIntentReceiver.onReceive " + action + " / " + cmd);
                // A pause command from another player calls play, and a play command calls pause.
                // The app resumes when the other player pauses and yields when it starts.
                if (PAUSE_SERVICE_CMD.equals(action)
                        || (SERVICE_CMD.equals(action) && CMD_PAUSE.equals(cmd))) {
                    play();
                }
                if (PLAY_SERVICE_CMD.equals(action)
                        || (SERVICE_CMD.equals(action) && CMD_PLAY.equals(cmd))) {
                    pause();
                }
            }
        };

        if (!mReceiverRegistered) {
            IntentFilter iF = new IntentFilter();
            iF.addAction(SERVICE_CMD);
            iF.addAction(PAUSE_SERVICE_CMD);
            iF.addAction(PLAY_SERVICE_CMD);

            // Registered on mContext, the same context that onDestroy unregisters from.
            mContext.registerReceiver(mIntentReceiver, iF);
            mReceiverRegistered = true;
        }
    }

    /**
     * Pause any music that may be playing.
     * If nothing is playing, this method has essentially no effect.
     */
    private void forceMusicStop() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The broadcast goes out only when AudioManager reports music active; it carries
        // SERVICE_CMD with command "pause".
        if (am.isMusicActive()) {
            Intent intentToStop = new Intent(SERVICE_CMD);
            intentToStop.putExtra(CMD_NAME, CMD_PAUSE);
            mContext.sendBroadcast(intentToStop);
        }
    }

    /**
     * Needs mediaSessionCompat from onCreate. The button's label is "Play" whatever icon is
     * passed. Compact view shows action 0, the only action.
     */
    public Notification getNotification(int actionIcon) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_logo);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update the same
        // PendingIntent, not add a new one.
        PendingIntent playPauseIntent = PendingIntent.
                getBroadcast(this, 0,
                        new Intent(this,
                                NotificationActionService.class).setAction(ACTION_PLAY),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification body opens MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, createChannel())
                .setSmallIcon(R.drawable.img_logo)
                .setContentTitle("Carnaval de Barranquilla")
                .setContentText("Emisora")
                .setLargeIcon(largeIcon)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setCategory(androidx.core.app.NotificationCompat.CATEGORY_SERVICE)
                .addAction(actionIcon, "Play", playPauseIntent)
                .setStyle(new NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0)
                        .setMediaSession(mediaSessionCompat.getSessionToken()));

        return builder.build();
    }

    /**
     * Below O, channels do not exist, so the name is returned and no channel is created. From O
     * on, every call creates the channel under the same id "CHANNEL_ID".
     */
    private synchronized String createChannel() {
        String name = "CHANNEL_ID";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return name;
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        mChannel = new NotificationChannel("CHANNEL_ID", name, importance);

        // Configure the notification channel.
        mChannel.enableLights(false);
        mChannel.setLightColor(Color.BLACK);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // With no NotificationManager, the service asks to stop, but the id is still returned
            // to the builder.
            stopSelf();
        }
        return "CHANNEL_ID";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Overrides any context from the private constructor, so the service itself owns the
        // receiver and the system services.
        mContext = this;

        // Created before any notification is built, since getNotification reads its token.
        mediaSessionCompat = new MediaSessionCompat(this, "tag");

        exoPlayer = new SimpleExoPlayer.Builder(mContext).build();
        dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, "Carnaval"));
        // Buffering sends "loading". Ready and ended both go through setPlayPause, so the service
        // enters the foreground only once the stream is ready or has ended. Idle sends nothing.
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        send("loading");
                        Log.i(TAG, "Playback buffering!");
                        break;
                    case Player.STATE_READY:
                        setPlayPause(playWhenReady);
                        Log.i(TAG, "Playback Ready");
                        break;
                    case Player.STATE_ENDED:
                        Log.i(TAG, "Playback ended!");
                        setPlayPause(playWhenReady);
                        break;
                    case Player.STATE_IDLE:
                        break;
                }
            }
        });
        mOnAudioFocusChangeListener = focusChange -> {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AUDIOFOCUS_GAIN");
                    // Permission granted by system to use the music stream
                    if (!mStayPaused) {
                        play();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    // Audio focus was only temporarily lost.
                    // Permission can come back.
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    // Another app using same audio stream is requesting focus.
                    // This app can still continue if it "ducks" to a lower
                    // audio level.
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    // mStayPaused stays false here, so a later AUDIOFOCUS_GAIN resumes
                    // playback.
                    pause();
                    // Temporarily losing audio focus to another app.
                    // Cannot count on getting back.
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e(TAG, "AUDIOFOCUS_LOSS");
                    // Set before pause so that a later AUDIOFOCUS_GAIN cannot resume on its own.
                    mStayPaused = true;
                    pause();
                    // The system has taken focus for good, so the next play requests it again.
                    mAudioFocusGranted = false;
                    // Lost audio focus for an unspecified length of time.
                    // But, this app does not "duck."  So, stop.
                    break;

                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    Log.e(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                    // Audio Focus request has been denied.
                    break;
                default:
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service.
        if (intent == null || intent.getAction() == null) return START_STICKY_COMPATIBILITY;
        // For "select", pause first clears mAudioIsPlaying while focus is held, so the following
        // play prepares the new station instead of returning early. Extras must be present, or
        // requireNonNull throws.
        if (intent.getAction().equals("select")) {
            pause();
            mSongUrl = Objects.requireNonNull(intent.getExtras()).getString("url");
            mNameSong = intent.getExtras().getString("songName");
            mStationObj = intent.getParcelableExtra("station");
            play();
        }
        if (intent.getAction().equals("pause")) {
            // Marks the pause as the user's, so regaining focus does not resume.
            mStayPaused = true;
            pause();
        }
        if (intent.getAction().equals("play")) {
            play();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Releases the player and the media session, unregisters the receiver only if it was
     * registered, and removes the foreground notification by its id.
     */
    @Override
    public void onDestroy() {
        exoPlayer.stop();
        exoPlayer.release();
        mediaSessionCompat.release();
        if (mReceiverRegistered) mContext.unregisterReceiver(mIntentReceiver);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(FOREGROUND_SERVICE_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
