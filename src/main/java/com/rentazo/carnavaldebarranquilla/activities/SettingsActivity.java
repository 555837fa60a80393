/*
 * Sets up the settings screen by giving the toolbar title and five text labels their custom fonts,
 * finding two switches and wiring the back button. The layout must be set first, because every
 * later findViewById call looks up views in it.
 */
package com.rentazo.carnavaldebarranquilla.activities;

import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;

public class SettingsActivity extends AppCompatActivity {
    Switch agend, notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Each view id here must exist in activity_settings and be a TextView.
        FontClass.setFont(findViewById(R.id.title_toolbar), "fonts/Poppins-Bold.ttf", this);
        FontClass.setFont(findViewById(R.id.txt1), "fonts/Poppins-SemiBold.ttf", this);
        FontClass.setFont(findViewById(R.id.txt2), "fonts/Poppins-SemiBold.ttf", this);
        FontClass.setFont(findViewById(R.id.txt3), "fonts/Poppins-Regular.ttf", this);
        FontClass.setFont(findViewById(R.id.txt4), "fonts/Poppins-SemiBold.ttf", this);
        FontClass.setFont(findViewById(R.id.txt5), "fonts/Poppins-Regular.ttf", this);

        agend = findViewById(R.id.switch_agend);
        notice = findViewById(R.id.switch_notice);

        agend.setOnCheckedChangeListener((buttonView, isChecked) -> {});

        notice.setOnCheckedChangeListener((buttonView, isChecked) -> {});

        // The back button closes this screen the same way the system back key does.
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            onBackPressed();

        });
    }
}
