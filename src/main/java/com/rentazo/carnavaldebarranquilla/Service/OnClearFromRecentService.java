package com.rentazo.carnavaldebarranquilla.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stays started beside the app so that removing its task from recents also stops MusicPlayer.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopService(new Intent(this, MusicPlayer.class));
        stopSelf();
    }
}
