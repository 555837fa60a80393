/*
 * Robolectric tests for the calendar tab, the local agenda and the reminders. Each test runs in
 * UTC with the US locale, and these are reset afterwards because some tests switch zone or locale
 * midway. The tests cover the calendar grouping events into day rows of cards and a card's button
 * storing the event in LocalData with an RTC_WAKEUP alarm. They also cover AlertReceiver turning
 * the alarm into a notification, and ScheduleActivity listing stored events, where removing one
 * cancels its alarm. Finally, returning RESULT_OK makes MainActivity reload the calendar.
 */
package com.rentazo.carnavaldebarranquilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentazo.carnavaldebarranquilla.Service.AlertReceiver;
import com.rentazo.carnavaldebarranquilla.activities.MainActivity;
import com.rentazo.carnavaldebarranquilla.activities.ScheduleActivity;
import com.rentazo.carnavaldebarranquilla.adapters.CalendarCardAdapter;
import com.rentazo.carnavaldebarranquilla.models.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private Context context;

    @Before
    public void setUp() {
        // Dates and times are formatted in the default zone and locale, so the expected strings
        // hold only with these fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Resetting here keeps a later test in the same JVM from inheriting a zone or locale that
        // a test changed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Identifies the drawable by the resource id it was created from, which tells ic_add apart
     * from ic_check.
     */
    private static int icon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.btn_add)).getDrawable()).getCreatedFromResId();
    }

    /** Robolectric keeps alarms per context: the one that set them. */
    private static ShadowAlarmManager alarmsOf(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Index 1 in the fragment manager is taken as the calendar tab. The wait lasts until the query
     * has produced the five day rows these tests expect.
     */
    private ListView calendarOf(MainActivity activity) {
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView();
        Wait.until(() -> list.getCount() == 5);
        return list;
    }

    @Test
    public void theTabGroupsEventsByDayAndCardsToggleTheAgenda() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView calendar = calendarOf(activity);
        // Asking the adapter for a view with no convertView builds the row directly, without
        // putting it on screen.
        View day = calendar.getAdapter().getView(1, null, calendar);
        assertEquals("Saturday", text(day, R.id.dayTv));
        assertEquals("February 06, 2027", text(day, R.id.dateTv));
        ListView cards = day.findViewById(R.id.listView);
        // The day's card list holds its two events, in date order.
        assertEquals(2, cards.getCount());
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals("Batalla de Flores", text(card, R.id.eventName));
        // 15:00 GMT is 10:00 in Barranquilla.
        assertEquals("10:00 AM", text(card, R.id.timeTv));
        assertEquals(text(cards.getAdapter().getView(1, null, cards), R.id.eventName), "Concierto en la Plaza de la Paz");
        // An event that is not in the agenda shows the add icon.
        assertEquals(R.drawable.ic_add, icon(card));

        // The alarm rings at the event's start whatever the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        card.findViewById(R.id.btn_add).performClick();
        // The click both saves the event under its object id and switches the icon on this same
        // card view.
        assertTrue(new LocalData(context).isExist("ev02"));
        assertEquals(R.drawable.ic_check, icon(card));
        // Alarms are read from the activity because that context set them.
        ShadowAlarmManager alarms = alarmsOf(activity);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        expected.set(2027, Calendar.FEBRUARY, 6, 15, 0);
        // The expected instant is built in GMT, so it does not move with the Bogotá default set
        // above. The trigger may differ from it by up to 2000 ms.
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs(), 2000);

        // A second click on the same card undoes the first: the stored event, the scheduled alarm
        // and the icon all go back.
        card.findViewById(R.id.btn_add).performClick();
        assertFalse(new LocalData(context).isExist("ev02"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.ic_add, icon(card));
    }

    @Test
    public void anEventOfADayOrMoreShowsTwentyFourHoursAndNoAddButton() {
        ListView calendar = calendarOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Row 3 is a day whose event runs into the next day, so its date shows as a range.
        View day = calendar.getAdapter().getView(3, null, calendar);
        assertEquals("February 08-09, 2027", text(day, R.id.dateTv));
        ListView cards = day.findViewById(R.id.listView);
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals("24 horas", text(card, R.id.timeTv));
        // An event that long cannot be added to the agenda, so its button is GONE.
        assertEquals(View.GONE, card.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void theAlarmPostsANotificationOnlyWithAText() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new AlertReceiver().onReceive(context, new Intent(context, AlertReceiver.class).putExtra("hour", "Horario 3:00 PM"));
        // An intent with only an hour and no text posts nothing.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        new AlertReceiver().onReceive(context, new Intent(context, AlertReceiver.class)
                .putExtra("text", "Batalla de Flores").putExtra("hour", "Horario 3:00 PM"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The text extra becomes the title and the hour extra the body.
        assertEquals("Batalla de Flores", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Horario 3:00 PM", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theAgendaRemovesAnEventAndTheCalendarReloads() {
        LocalData localData = new LocalData(context);
        // Seeds two agenda entries before MainActivity starts; 42 and 43 are their alarm ids.
        localData.addEvent(new Event("ev02", "Batalla de Flores", 1802012400000L, 42));
        localData.addEvent(new Event("ev04", "Gran Parada de Tradición", 1802098800000L, 43));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView calendar = calendarOf(main);
        main.findViewById(R.id.img_agent).performClick();
        // The agenda is started for a result, which is how the calendar later learns that it must
        // reload.
        Intent agendaIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        // Building the agenda from the recorded intent gives it the same extras MainActivity sent.
        ScheduleActivity agenda = Robolectric.buildActivity(ScheduleActivity.class, agendaIntent).setup().get();
        assertEquals(View.GONE, agenda.findViewById(R.id.txt_info).getVisibility());
        // Both seeded events are listed, so the empty-agenda text is hidden.
        assertEquals(2, agenda.mListView.getCount());
        // Schedules an alarm with id 42 under the agenda's context. This lets the test see that
        // removing the event whose createdAt is 42 cancels that alarm.
        CalendarCardAdapter.startAlarm(agenda, Calendar.getInstance(), "Batalla de Flores", "Horario", 42);
        // Day, month and time are all in the device's zone: 15:00 GMT is 10:00 in Bogotá.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        // The row is built after the zone change, so its day and time come out in Bogotá's zone.
        View row = agenda.eventAdapter.getView(0, null, agenda.mListView);
        assertEquals("Batalla de Flores", text(row, R.id.txt_title));
        assertEquals("7", text(row, R.id.txt_day));
        assertEquals("10:00 AM", text(row, R.id.txt_time));
        // A month abbreviation shorter than three characters is shown whole.
        Locale.setDefault(Locale.CHINA);
        assertEquals("2月", text(agenda.eventAdapter.getView(0, null, agenda.mListView), R.id.txt_mes));
        row.findViewById(R.id.img_remove).performClick();
        // Removing the first row leaves only ev04 stored.
        List<Event> left = localData.getList();
        assertEquals(1, left.size());
        assertEquals("ev04", left.get(0).getObjectId());
        // The alarm with id 42 scheduled above is cancelled together with the stored event.
        assertTrue(alarmsOf(agenda).getScheduledAlarms().isEmpty());
        agenda.findViewById(R.id.btn_back).performClick();
        // The back button finishes the agenda with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(agenda).getResultCode());

        AtomicBoolean redrawn = new AtomicBoolean();
        // The calendar had already loaded before this point, so the flag records the reload
        // triggered by the result delivered below.
        calendar.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn.set(true);
            }
        });
        // Hands the agenda's result to MainActivity as the system would when the user returns.
        shadowOf(main).receiveResult(agendaIntent, Activity.RESULT_OK, null);
        // The reload is asynchronous, so the test waits for the adapter's change notice rather
        // than checking at once.
        Wait.until(redrawn::get);
    }

    @Test
    public void anEmptyAgendaSaysSo() {
        // With no intent and nothing stored, the empty-agenda text is shown.
        ScheduleActivity agenda = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.txt_info).getVisibility());
    }

    @Test
    public void storedDataThatIsNotJsonIsDropped() {
        LocalData localData = new LocalData(context);
        // Stores raw text that cannot be parsed as JSON.
        localData.set("{not json");
        assertTrue(localData.getList().isEmpty());
        // Reading the bad data gives an empty list and also clears the preferences file, so
        // nothing is left stored.
        assertTrue(context.getSharedPreferences("CarnavalSharedPreferedsFile", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
