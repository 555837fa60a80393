package com.rentazo.carnavaldebarranquilla.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies a font from the app's assets to a text view.
 */
public class FontClass {

    public static void setFont(TextView textView, String assetPath, Context context) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }
}
