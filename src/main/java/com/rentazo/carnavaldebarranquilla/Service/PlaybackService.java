/*
 * Plays audio in the background and reports its state back to a client. Intent actions sent to
 * onStartCommand drive one MediaPlayer for tracks (play, play-track, pause, stop, start). EventBus
 * events either load a parse-file URL into that same MediaPlayer or build a new ExoPlayer for a
 * station stream. State and progress go out as Bundles in Messages, through the Messenger most
 * recently handed over in a "handler" extra. Track completion is reported either through that
 * Messenger or as a PlaybackStatusEvent. Preparation runs on the AsyncTask thread pool, and every
 * playback path shows foreground notification 10212, whose stop button sends force-stop back to
 * this service.
 */
package com.rentazo.carnavaldebarranquilla.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.activities.MainActivity;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlaybackService extends Service {

    /**
     * One MediaPlayer is reused by play, play-track and parse-file requests. Each new source is
     * loaded after reset(), and the player is released only in onDestroy.
     */
    public MediaPlayer mPlayer;
    public TelephonyManager mgr;
    /**
     * True while a worker thread is preparing the MediaPlayer. While it is set, play and
     * play-track return early, and pause and start are ignored.
     */
    public Boolean isRunning = false;
    /**
     * Station last selected by play. It is compared with the incoming stationId so a station
     * already playing is not restarted, and it is included in every shareState message.
     */
    public Integer mStationId = 100;
    /**
     * Client's reply channel. It is replaced whenever a play, play-track or attach intent carries
     * a handler extra, and every send is skipped while it is null.
     */
    public Messenger mMessenger;
    /**
     * Set by stop, pause and transient focus loss, cleared by play-track, and sent to the client
     * as just-stopped.
     */
    public Boolean justStopped = false;
    /**
     * URL of the last play-track request. It drives the toggle check there and decides whether
     * progress is reported.
     */
    public String mSongUrl;
    public AudioManager mAudioManager;
    public AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
    /**
     * URL last loaded from a parse file, returned to ForceSyncEvent senders.
     */
    public String currentSourceUrl;
    public PhoneStateListener mPhoneStateListener;

    /**
     * ExoPlayer for station streams, built on the main looper. stop() leaves it allocated until
     * the next station request or onDestroy releases it.
     */
    SimpleExoPlayer player;

    Handler mHandler;
    Handler mainHandler;

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Ringing and off-hook both stop the MediaPlayer. This listener is registered only when a
        // client binds.
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                stop();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                stop();
            }
            super.onCallStateChanged(state,incomingNumber);
            }
        };
        mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if(mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        // Returning null gives binders no interface, so clients talk to the service only through
        // intents and the Messenger they pass in.
        return null;
    }

    @Override
    public void onCreate() {
        mainHandler = new Handler(Looper.getMainLooper());
        super.onCreate();

        mHandler = new Handler(Looper.getMainLooper());

        // The @Subscribe methods receive station, parse-file, sync and force-stop events until
        // onDestroy unregisters this object.
        EventBus.getDefault().register(this);

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only transient loss is handled: playback stops and the ongoing notification is
                // cancelled.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    stop();
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10212);
                    justStopped = true;
                }
            }
        };

        Log.d("PlaybackService", "onCreate");
        mPlayer = new MediaPlayer();
    }

    public void stop() {
        // Only a playing MediaPlayer is stopped. A paused or idle one is left as is, and
        // justStopped then stays unchanged.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            justStopped = true;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY_COMPATIBILITY;
        }

        // Each action is tested by its own if. The names differ, so one intent triggers at most
        // one branch.
        if (intent.getAction().equals("play")) {
            if (intent.getExtras().get("handler") != null) {
                mMessenger = (Messenger) intent.getExtras().get("handler");
            }
            // A repeat play for the station already playing returns without touching the player.
            if (intent.getIntExtra("stationId", 100) == mStationId) {
                if (mPlayer.isPlaying()) {
                    return START_STICKY_COMPATIBILITY;
                }
            }
            mStationId = intent.getIntExtra("stationId", 0);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The state is reported before the isRunning check, so the client hears back
                    // even when a preparation already under way makes this request return.
                    shareState(true);
                    if (isRunning) {
                        return;
                    }
                    isRunning = true;

                    // Foreground starts before prepare, so the notification stays up even if
                    // prepare then fails.
                    startForeground(10212, getNotification("Play Radio"));

                    try {
                        // Prepares the source already set, so a stopped track starts again.
                        mPlayer.prepare();
                        mPlayer.setVolume(100, 100);
                        mPlayer.start();
                    } catch (IOException e) {
                        Log.d("Exception", e.getLocalizedMessage());
                    } catch (IllegalStateException e) {
                        Log.d("IllegalStateException", "Illegal state exception");
                    }
                    // Cleared after success or after a caught failure. A second state message then
                    // tells the client the outcome.
                    isRunning = false;
                    shareState(true);
                }
            });
        }

        if (intent.getAction().equals("play-track")) {
            if (intent.getExtras().get("handler") != null) {
                mMessenger = (Messenger) intent.getExtras().get("handler");
            }
            // Cleared before the worker runs, so the next state message no longer reports a stop.
            justStopped = false;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the requested track equals mSongUrl and is playing, the request
                        // stops playback instead of restarting it.
                        if (Objects.equals(mSongUrl, intent.getExtras().getString("track")) && mPlayer.isPlaying()) {
                            stop();
                            return;
                        }
                        // The new URL is stored before the isRunning check. A request turned away
                        // by a running preparation still becomes the track that the progress and
                        // toggle checks refer to.
                        mSongUrl = intent.getExtras().getString("track");
                        if (mSongUrl != null) {
                            if (isRunning) {
                                return;
                            }
                            try {
                                isRunning = true;
                                // reset() returns the player to idle, which setDataSource needs
                                // whatever state the previous track left it in.
                                mPlayer.reset();
                                mPlayer.setDataSource(getApplicationContext(), Uri.parse(mSongUrl));
                                // prepare() blocks this worker thread until the source is ready.
                                mPlayer.prepare();
                                mPlayer.setVolume(100, 100);
                                mPlayer.start();
                                startForeground(10212, getNotification("Play"));
                            } catch (IllegalStateException e) {}
                        }
                        // The listener is set on every request, including a null or failed track.
                        // On completion the client gets finished=true and the track URL, read from
                        // mSongUrl at that moment.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(final MediaPlayer mediaPlayer) {
                                Bundle data = new Bundle();
                                data.putBoolean("finished", true);
                                data.putString("track", mSongUrl);
                                Message msg = new Message();
                                msg.setData(data);

                                try {
                                    if (mMessenger != null) {
                                        mMessenger.send(msg);
                                    }
                                } catch (RemoteException e) {}
                            }
                        });
                    } catch (IOException ignored) { }
                    // Reached after success or after an IOException from setDataSource or prepare.
                    // The early returns above skip this and leave the flag to the task that set
                    // it.
                    isRunning = false;
                    shareState(true);
                }
            });
        }

        // Ignored while a preparation holds isRunning.
        if (intent.getAction().equals("pause") && isRunning == false) {
            mPlayer.pause();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10212);
            justStopped = true;
        }

        if (intent.getAction().equals("stop")) {
            stop();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10212);
            justStopped = true;
        }

        if (intent.getAction().equals("force-stop")) {
            // Also the target of the notification's Detener button.
            forceStop();
        }

        if (intent.getAction().equals("start") && isRunning == false) {
            mPlayer.start();
        }

        if (intent.getAction().equals("get-progress")) {
            broadcastTrackProgress();
        }

        if (intent.getAction().equals("attach")) {
            // The handler extra is read without a null check, so an attach without one clears
            // mMessenger and stops all replies. The state is then reported with justPlaying false.
            mMessenger = (Messenger) intent.getExtras().get("handler");
            shareState(false);
        }

        // Handled actions ask for a sticky restart if the process is killed.
        return START_STICKY;
    }

    @Subscribe
    public void stationPlayableFileAvailable(final StationPlayableFile stationPlayableFile) {
        // Starting itself with an actionless intent keeps the service in the started state, so it
        // outlives unbinding. onStartCommand returns at once for that intent.
        Intent serviceIntent = new Intent(this, PlaybackService.class);
        startService(serviceIntent);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The selector and load control are built on the worker thread and captured by the
                // main-thread runnable below.
                final TrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext());
                final LoadControl loadControl = new DefaultLoadControl();

                // The ExoPlayer is built and driven on the main looper. The old instance is
                // released first, so two ExoPlayer streams do not overlap.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            player.release();
                        }
                        player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                        Uri uri = Uri.parse(stationPlayableFile.getUrl());

                        // HTTP requests for the stream carry this fixed desktop-browser user
                        // agent.
                        String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36";

                        // Progressive source: the URL is fetched as one continuous HTTP stream,
                        // and its container format is found by the default extractors.
                        MediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
                        mediaSource.addEventListener(mainHandler, new MediaSourceEventListener() {
                            @Override
                            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                            }
                        });

                        // prepare plus setPlayWhenReady(true) starts playback as soon as enough
                        // data is buffered.
                        player.prepare(mediaSource);
                        player.setPlayWhenReady(true);
                        startForeground(10212, getNotification("Carnaval de Barranquilla 2021"));
                    }
                });

                // Cleared as soon as the runnable is queued, before the ExoPlayer is built on the
                // main thread.
                isRunning = false;
            }
        });
    }

    @Subscribe
    public void forceSyncEventAvailable(ForceSyncEvent event) {
        // Answers only when a parse file has been loaded and the MediaPlayer is playing; otherwise
        // the event gets no callback.
        if (currentSourceUrl != null && mPlayer.isPlaying()) {
            EventBus.getDefault().post(new ForceSyncCallback(currentSourceUrl));
        }
    }

    @Subscribe
    public void parsePlayableFileAvailable(final ParsePlayableFile parsePlayableFile) {
        Log.d("ParsePlayableFile", parsePlayableFile.getParseFile().getUrl());
        Intent serviceIntent = new Intent(this, PlaybackService.class);
        startService(serviceIntent);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // Stops the current track first. Unlike play and play-track, this path
                        // does not check isRunning before taking over the player.
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        isRunning = true;
                        mPlayer.reset();

                        mPlayer.setDataSource(getApplicationContext(), Uri.parse(parsePlayableFile.getParseFile().getUrl()));
                        // Recorded only after setDataSource succeeds, so a failing URL leaves the
                        // previous value for ForceSyncEvent.
                        currentSourceUrl = parsePlayableFile.getParseFile().getUrl();
                        mPlayer.prepare();
                        mPlayer.setVolume(100, 100);
                        mPlayer.start();
                        startForeground(10212, getNotification("Reproduciendo"));

                    } catch (IllegalStateException ignored) { }

                    // Completion is posted on EventBus as a finished PlaybackStatusEvent instead
                    // of going through the Messenger. An IOException above skips setting this
                    // listener.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            PlaybackStatusEvent pEvent = new PlaybackStatusEvent(true);
                            pEvent.setFinished(true);
                            EventBus.getDefault().post(pEvent);
                        }
                    });
                } catch (IOException ignored) { }

                isRunning = false;
            }
        });
    }

    @Subscribe
    public void onForceStopPlaybackEventAvailable(ForceStopPlaybackEvent event) {
        forceStop();
    }

    /**
     * Tells subscribers playback finished, drops foreground status along with its notification,
     * and stops both players. The ExoPlayer is stopped but kept for reuse, and justStopped is not
     * touched.
     */
    public void forceStop() {
        PlaybackStatusEvent pEvent = new PlaybackStatusEvent(true);
        pEvent.setFinished(true);
        EventBus.getDefault().post(pEvent);

        stopForeground(true);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }

        if (player != null) {
            player.stop();
        }
    }

    public void broadcastTrackProgress() {
        Bundle data = new Bundle();
        // Progress is computed only for a playing play-track URL. Otherwise an empty Bundle is
        // still sent, which the client gets with no progress key.
        if (mSongUrl != null && mPlayer.isPlaying() && !mSongUrl.equals("")) {
            Log.d("Current", mPlayer.getCurrentPosition() + "ms");
            Log.d("Current", mPlayer.getDuration() + "ms");
            // Position over duration as a rounded percentage: 45000 ms into a 180000 ms track
            // gives 0.25 × 100 = 25.
            data.putInt("progress", (int) Math.round((double)mPlayer.getCurrentPosition()/mPlayer.getDuration() * 100));
        }

        Message msg = new Message();
        msg.setData(data);

        try {
            if (mMessenger != null) {
                mMessenger.send(msg);
            }
        } catch (RemoteException e) {
            Log.d("Exception", e.getLocalizedMessage());
        }
    }

    /**
     * Sends one snapshot of player state. justPlaying is passed through as given: true from the
     * play paths and false from attach.
     */
    public void shareState(Boolean justPlaying) {
        boolean playing = false;
        Bundle data = new Bundle();
        try {
            // isPlaying() throws when the player's state rejects the query, and that case is
            // reported as not playing.
            playing = mPlayer.isPlaying();
            data.putBoolean("playing", playing);
        } catch (IllegalStateException ex) {
            data.putBoolean("playing", false);
        }
        data.putInt("stationId", mStationId);
        data.putBoolean("running", isRunning);
        data.putBoolean("justPlaying", justPlaying);
        data.putBoolean("just-stopped", justStopped);

        Message msg = new Message();
        msg.setData(data);

        try {
            if (mMessenger != null) {
                mMessenger.send(msg);
            }
        } catch (RemoteException e) {
            Log.d("Exception", "RemoteException thrown");
        }
    }

    /**
     * Returns the channel id for notifications. Below Android O, which has no channels, it returns
     * an empty string. Otherwise it creates MyChannel with low importance and returns that id.
     * getNotification calls it twice per build.
     */
    private synchronized String createChannel() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "MyChannel";
        String id = "MyChannel";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // Without a NotificationManager the service stops itself, yet the id is still returned
            // to the caller.
            stopSelf();
        }
        return id;
    }

    /**
     * Builds the ongoing notification used by every startForeground call. Tapping it opens
     * MainActivity, and the Detener action sends force-stop to this service.
     */
    public Notification getNotification(String songDetails) {
        Intent intent = new Intent(getApplicationContext(), PlaybackService.class);
        intent.setAction("force-stop");
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent across builds.
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mainIntent = new Intent(this, MainActivity.class);

        PendingIntent pMainIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, createChannel())
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("Carnaval Barranquilla 2021")
                .setContentText(songDetails)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setChannelId(createChannel())
                .setPriority(Notification.PRIORITY_LOW)
                .setContentIntent(pMainIntent)
                .addAction(R.drawable.ic_stop, "Detener", pintent)
                .build();

        return notification;
    }

    public IBinder onUnBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        if(mgr != null){
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so no EventBus event reaches the players being released below.
        EventBus.getDefault().unregister(this);
        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (player != null) {
            player.release();
        }
        mPlayer.stop();
        mPlayer.release();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10212);
    }

    @Override
    public void onLowMemory() {
        // Low memory is only logged; nothing is released.
        Log.d("PlaybackService", "onLowMemory()");
    }
}
