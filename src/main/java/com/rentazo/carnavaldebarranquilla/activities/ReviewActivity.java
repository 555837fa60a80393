/*
 * Declares an Activity subclass with no behavior of its own.
 */
package com.rentazo.carnavaldebarranquilla.activities;

import android.app.Activity;

public class ReviewActivity extends Activity {
}
