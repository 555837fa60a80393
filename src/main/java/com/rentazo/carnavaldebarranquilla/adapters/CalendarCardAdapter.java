/*
 * Shows one day's events as cards, each tinted with a color passed in by the caller and slid in
 * from the right. The time label shows the start time, or "24 horas" when the event spans at least
 * one full day. An add button toggles the event in LocalData and, on each toggle, either schedules
 * an exact alarm broadcast to AlertReceiver or cancels it. Both paths derive the same request code
 * from the event's creation time, so a cancel matches the alarm set earlier. The static
 * dateDifference also decides the date-range text in CalendarItemAdapter.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.rentazo.carnavaldebarranquilla.LocalData;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.Service.AlertReceiver;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.rentazo.carnavaldebarranquilla.models.Event;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class CalendarCardAdapter extends ArrayAdapter<ParseObject> {

    /**
     * The same list handed to the superclass; its size decides which connector indicators a card
     * shows.
     */
    ArrayList<ParseObject> events;
    int color;
    Context context;
    LocalData localData;
    public Typeface typeface;

    public CalendarCardAdapter(Context context, ArrayList<ParseObject> events, int color) {
        super(context, 0, events);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BirchStd.ttf");
        this.color = color;
        this.events = events;
        this.context = context;
        localData = new LocalData(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // A fresh card is inflated on every call and convertView is ignored, so indicator
        // visibility or button state from another position can never carry over.
        View card = inflater.inflate(R.layout.calendar_card, parent, false);

        final ParseObject event = getItem(position);

        // A lone event shows no indicators. With three events, position 0 shows only the bottom
        // one, position 1 shows both and position 2 shows only the top one, drawing a line that
        // joins the cards.
        if (events.size() > 1) {
            if (position == 0) {
                card.findViewById(R.id.bottom_indicator).setVisibility(View.VISIBLE);
            } else if (position == events.size() - 1) {
                card.findViewById(R.id.top_indicator).setVisibility(View.VISIBLE);
            } else {
                card.findViewById(R.id.top_indicator).setVisibility(View.VISIBLE);
                card.findViewById(R.id.bottom_indicator).setVisibility(View.VISIBLE);
            }
        }

        TextView eventName = card.findViewById(R.id.eventName);
        TextView location = card.findViewById(R.id.location);
        TextView timeTv = card.findViewById(R.id.timeTv);
        TextView description = card.findViewById(R.id.txt_description);

        FontClass.setFont(eventName, "fonts/Poppins-SemiBold.ttf", getContext());
        FontClass.setFont(location, "fonts/FilsonW04-Regular.ttf", getContext());
        FontClass.setFont(timeTv, "fonts/Poppins-Regular.ttf", getContext());
        FontClass.setFont(description, "fonts/Poppins-Regular.ttf", getContext());
        final SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");

        // Start times are shown in a fixed GMT-5 zone whatever the device's own zone is.
        TimeZone cartagenaTimeZone = TimeZone.getTimeZone("GMT-5");
        formatter.setTimeZone(cartagenaTimeZone);

        // Both dates must be set or requireNonNull throws. An event ending 23 hours after it
        // starts is not all-day; one ending 25 hours after is.
        boolean allDay = dateDifference(Objects.requireNonNull(Objects.requireNonNull(event).getDate("toDate")), Objects.requireNonNull(event.getDate("date")));

        if (!allDay) {

            timeTv.setText(formatter.format(event.getDate("date")));
        } else {
            timeTv.setText("24 horas");
        }

        eventName.setText(event.getString("title"));
        description.setText(event.getString("description"));

        // Mutating first gives this card its own drawable state, so tinting it does not recolor
        // other views using the same resource.
        Drawable drawable = AppCompatResources.getDrawable(this.context, R.drawable.rectangle_caledar_card);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrappedDrawable, color);

        View bgCard = card.findViewById(R.id.cardBackground);
        bgCard.setBackground(wrappedDrawable);

        bgCard.startAnimation(inFromRightAnimation());

        // The starting icon reflects whether the event is already saved locally.
        boolean isExist = localData.isExist(event.getObjectId());

        final ImageView btn_add = card.findViewById(R.id.btn_add);
        btn_add.setImageDrawable(isExist ? context.getDrawable(R.drawable.ic_check)
                : context.getDrawable(R.drawable.ic_add));

        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

        btn_add.setVisibility(allDay ? View.GONE : View.VISIBLE);
        btn_add.setOnClickListener(v -> {
            // State is read again at click time rather than reusing isExist from binding, because
            // earlier clicks on this card may have changed it.
            boolean existsNow = localData.isExist(event.getObjectId());
            v.startAnimation(buttonClick);
            if (existsNow) {
                localData.removeEvent(event.getObjectId());
                // The creation time in milliseconds is cast to int, keeping its low 32 bits. The
                // add branch uses the same formula, so this cancels the PendingIntent it created.
                int alarmId = (int) (event.getCreatedAt().getTime());

                cancelAlarm(context, alarmId);

            } else {
                int alarmId = (int) (event.getCreatedAt().getTime());
                // Stores the id, title, start time in milliseconds and alarm id, so the event
                // shows as added when cards are rebuilt.
                localData.addEvent(new Event(event.getObjectId(), event.getString("title"), Objects.requireNonNull(event.getDate("date")).getTime(), alarmId));

                SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatterHour = new SimpleDateFormat("HH:mm");

                TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

                formatterDate.setTimeZone(gmtTimeZone);
                formatterHour.setTimeZone(gmtTimeZone);

                // Splits the start into GMT year, month, day, hour and minute, which are then
                // written into a GMT calendar, so the alarm rings at the start on any device.
                // Seconds and milliseconds keep the current time's values.
                String[] dateParts = formatterDate.format(Objects.requireNonNull(event.getDate("date"))).split("-");
                String[] timeParts = formatterHour.format(Objects.requireNonNull(event.getDate("date"))).split(":");

                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[2]);

                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);

                final Calendar calendar = Calendar.getInstance(gmtTimeZone);
                calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
                // Calendar months start at zero, so a formatted month of "02" becomes 1, which is
                // February.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                // The label uses the GMT-5 formatter, matching the time shown on the card.
                String hourLabel = !allDay ? "Horario " + formatter.format(Objects.requireNonNull(event.getDate("date"))) : "Horario " + "24 Horas";

                startAlarm(context, calendar, event.getString("title"), hourLabel, alarmId);

            }

            // After the toggle the event is saved exactly when it was not saved before the click.
            boolean isAdded = !existsNow;

            btn_add.setImageDrawable(context.getDrawable(isAdded ? R.drawable.ic_check
                    : R.drawable.ic_add));

            Toast.makeText(context, isAdded ? "Evento agregado a su agenda!."
                    : "Evento eliminado de su agenda!.", Toast.LENGTH_LONG).show();
        });

        return card;
    }

    /**
     * Builds a broadcast to AlertReceiver carrying the title and hour label, wraps it in a
     * PendingIntent keyed by requestCode and sets an exact wake-up alarm at the calendar's time. A
     * time already in the past is pushed one day later: a start at 20:00 that has passed today
     * rings tomorrow at 20:00 instead of firing at once.
     */
    public static void startAlarm(Context context, Calendar calendar, String title, String hourLabel, int requestCode) {
        //creating a new intent specifying the broadcast receiver
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlertReceiver.class);
        intent.putExtra("text", title);
        intent.putExtra("hour", hourLabel);

        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, 0);

        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        //setting an alarm according to the specified time
        am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * PendingIntent matching ignores extras, so an intent with only the same receiver and the same
     * requestCode finds the one made by startAlarm, and AlarmManager cancels that alarm.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlertReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        am.cancel(pi);
    }

    private Animation inFromRightAnimation() {

        // Starts one parent width to the right and moves to its resting place, with no vertical
        // movement.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        // The slide lasts 200 ms and slows as it ends.
        inFromRight.setDuration(200);
        inFromRight.setInterpolator(new DecelerateInterpolator());
        return inFromRight;
    }

    /**
     * Returns true when date1 is at least one whole day after date2. Integer division truncates:
     * 36 hours gives 1 and true, 20 hours gives 0 and false, and a negative gap is false.
     */
    public static boolean dateDifference(Date date1, Date date2) {
        long diff = (date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24);


        return diff >= 1;
    }
}
