/*
 * Lists the events saved by LocalData in a ListView through ScheduleAdapter, and shows an info
 * text when there are none. On back it returns RESULT_OK if the adapter's isUpdate flag is set,
 * and MainActivity then refreshes its calendar. The activity context is forced to the es-ES
 * locale.
 */
package com.rentazo.carnavaldebarranquilla.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentazo.carnavaldebarranquilla.LocalData;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.adapters.ScheduleAdapter;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.rentazo.carnavaldebarranquilla.helpers.MyContextWrapper;
import com.rentazo.carnavaldebarranquilla.models.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleActivity extends AppCompatActivity {

    public ListView mListView;
    public ScheduleAdapter eventAdapter;
    List<Event> eventList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        mListView = findViewById(R.id.listView);

        ArrayList<Event> events = new ArrayList<>();
        // The adapter starts with an empty list. The saved events are added after the fonts are
        // set.
        eventAdapter = new ScheduleAdapter(this, events);

        mListView.setAdapter(eventAdapter);

        FontClass.setFont(findViewById(R.id.txt_info),"fonts/Poppins-Regular.ttf",this);
        FontClass.setFont(findViewById(R.id.title_toolbar),"fonts/Poppins-Bold.ttf",this);
        eventList = new LocalData(this).getList();

        // notifyDataSetChanged makes the ListView redraw with the events just added.
        eventAdapter.addAll(eventList);
        eventAdapter.notifyDataSetChanged();

        // The info text is shown only when the list is empty at creation; nothing in this activity
        // hides it again.
        if (eventList.isEmpty()) {
            findViewById(R.id.txt_info).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_back).setOnClickListener(view -> onBackPressed());

    }

    @Override
    public void onBackPressed() {
        // The back button also routes through onBackPressed, so both ways out report changes.
        // setResult has to come before super.onBackPressed, which finishes the activity.
        if (eventAdapter.isUpdate) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale("es", "ES");
        Context newContext = MyContextWrapper.updateBaseContextLocale(newBase, locale);
        super.attachBaseContext(newContext);
    }

}
