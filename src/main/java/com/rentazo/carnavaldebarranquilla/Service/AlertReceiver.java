/*
 * Turns a broadcast that carries a "text" extra into a posted notification. The text becomes the
 * title and the "hour" extra is passed with it. NotificationHelper builds the channel notification
 * and supplies the manager that posts it.
 */
package com.rentazo.carnavaldebarranquilla.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Date;

public class AlertReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        //Para que solo ingrese si el valor viene con algo
        if(intent.getStringExtra("text") != null){
            String title = intent.getStringExtra("text");
            String hour = intent.getStringExtra("hour");
            NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder nb = notificationHelper.getChannelNotification(title, hour);
        // The id is the millisecond clock cut to int, so alerts posted at different moments get
        // different ids and do not replace one another; two alerts in the same millisecond would
        // share one id.
        notificationHelper.getManager().notify(((int) new Date().getTime()),nb.build());}
    }
}
