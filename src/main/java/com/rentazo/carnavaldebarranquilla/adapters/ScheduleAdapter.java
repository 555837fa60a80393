/*
 * Binds saved Event items into newly inflated schedule rows that show title, day, a short month
 * and a 12-hour time, all in the device time zone. Each row's remove icon cancels the event's
 * alarm when it has one, and deletes the event from LocalData. It then drops the event from this
 * adapter, refreshes the list and raises isUpdate, so callers can tell the list was edited.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentazo.carnavaldebarranquilla.LocalData;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.rentazo.carnavaldebarranquilla.models.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class ScheduleAdapter extends ArrayAdapter<Event> {
    int elementCount;
    Context context;
    /**
     * Starts false and is set true after any removal. Nothing here resets it.
     */
    public boolean isUpdate;
    LocalData localData;

    public ScheduleAdapter(Context context, List<Event> events){
        super(context,0, events);
        elementCount = events.size();
        this.context = context;
        isUpdate = false;
        localData = new LocalData(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Obtener el item de datos para la vista. Posicion.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule,parent,false);
        final Event event = getItem(position);
        //Lookup de view.
        TextView tvTitle =  convertView.findViewById(R.id.txt_title);
        TextView tvDay =  convertView.findViewById(R.id.txt_day);
        TextView tvMonth =  convertView.findViewById(R.id.txt_mes);
        TextView tvTime =  convertView.findViewById(R.id.txt_time);
        FontClass.setFont(tvDay,"fonts/Poppins-Regular.ttf",context);
        FontClass.setFont(tvMonth,"fonts/Poppins-Regular.ttf",context);
        FontClass.setFont(tvTitle,"fonts/Poppins-SemiBold.ttf",context);
        FontClass.setFont(tvTime,"fonts/Poppins-Regular.ttf",context);
        ImageView remove = convertView.findViewById(R.id.img_remove);
        remove.setOnClickListener( (view -> {
            // A createdAt of zero skips cancelling. Any other value is the key passed to
            // cancelAlarm.
            if(event.getCreatedAt()!=0){
                CalendarCardAdapter.cancelAlarm(context,event.getCreatedAt());
            }
            // Removes from persistent storage first, then from the adapter's list, then notifies,
            // so the row disappears and stays gone on reload.
            localData.removeEvent(Objects.requireNonNull(event).getObjectId());
            remove(event);
            notifyDataSetChanged();
            isUpdate = true;

        }));
        // Throws if the item at this position is null.
        tvTitle.setText(Objects.requireNonNull(event).getNameEvent());

        Calendar cal = Calendar.getInstance();
        // The event date is epoch milliseconds, and the day, month and time below are all derived
        // from this one Calendar.
        cal.setTimeInMillis(event.getDate());
        // The day has no leading zero, so the 4th shows "4".
        tvDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));//"24"
        // At most three characters of the month abbreviation; a shorter one is shown whole.
        CharSequence month = DateFormat.format("MMM",  cal.getTime());
        tvMonth.setText(month.subSequence(0, Math.min(3, month.length())));
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        // The time is shown in the device zone, like the day and month above. For example, 13:30
        // GMT shows "08:30 AM" on a device at GMT-5.
        sdf.setTimeZone(TimeZone.getDefault());
        String time = sdf.format(cal.getTime());
        tvTime.setText(time );


        //Muestra el resultado en la vista.
        return convertView;
    }


}
