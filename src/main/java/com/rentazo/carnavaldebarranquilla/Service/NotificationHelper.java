/*
 * Wraps a context to build the agenda reminders. The constructor registers the high-importance
 * "agenda" channel, so every builder that getChannelNotification returns has a channel to post to.
 * getManager fetches the system NotificationManager on first use and keeps it.
 */
package com.rentazo.carnavaldebarranquilla.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rentazo.carnavaldebarranquilla.R;

/**
 * Builds the agenda reminders on their own channel, created where the API has channels.
 */
public class NotificationHelper extends ContextWrapper {
    private static final String CHANNEL_ID = "agenda";
    private NotificationManager mManager;

    public NotificationHelper(Context base) {
        super(base);
        // Channels exist only from API 26; on earlier versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Agenda",
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public NotificationCompat.Builder getChannelNotification(String title, String message) {
        // setAutoCancel removes the notification when it is tapped. The caller still builds the
        // notification and posts it through getManager.
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.img_logo)
                .setAutoCancel(true);
    }
}
