package com.rentazo.carnavaldebarranquilla.helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen a base context whose resources resolve in the given locale.
 */
public class MyContextWrapper {

    public static Context updateBaseContextLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
