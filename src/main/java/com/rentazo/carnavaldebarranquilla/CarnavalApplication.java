package com.rentazo.carnavaldebarranquilla;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the Parse SDK to the server named in res/values/strings.xml before any screen queries it.
 */
public class CarnavalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
