/*
 * Binds Parse stream objects into list rows that show a title, a cover image and a line joining
 * the stored hour text with a formatted date. A row view is inflated only when none is passed in
 * for reuse, and every field is reset each time, so recycled rows carry nothing over. Covers load
 * through Glide using the adapter's stored context. Dates are formatted with the device locale and
 * time zone.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.rentazo.carnavaldebarranquilla.ColoredCard;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;
import java.util.Map;

public class StreamAdapter extends ArrayAdapter<ParseObject> {

    Context context;
    public Typeface typeface;
    /**
     * The colour map passed to the constructor is kept here as given.
     */
    public Map<String, ColoredCard> mColorMap;

    public StreamAdapter(Context context, List<ParseObject> streams, Map<String, ColoredCard> colors){
        super(context,0, streams);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BirchStd.ttf" );
        this.mColorMap = colors;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Obtener el item de datos para la vista. Posicion.
        //Revisar si se esta reutilizando una vista.
        final ParseObject streamData = getItem(position);
        getBackgroundColor(position);
        // Reuses the passed-in row when there is one and inflates only when there is none.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.stream_item,parent,false);
        }
        //Lookup de view o rellenar la informacion en la vista reciclada.
        TextView tvTitle =  convertView.findViewById(R.id.txt_title);
        TextView tvTime =  convertView.findViewById(R.id.txt_time);
        FontClass.setFont(tvTitle,"fonts/Poppins-SemiBold.ttf",getContext());
        FontClass.setFont(tvTime,"fonts/Poppins-Regular.ttf",getContext());
        ImageView ivCover = convertView.findViewById(R.id.cover);
        // Throws if the item at this position is null.
        tvTitle.setText(streamData.getString("title"));
        // A stream without an "image" file loads nothing, which clears the cover.
        ParseFile image = streamData.getParseFile("image");
        Glide.with(context)
                .load(image != null ? image.getUrl() : null)
                .into(ivCover);

        // The same "date" field is formatted three times and joined, so 20 June 2019 becomes "20
        // de Jun 2019" in an English locale.
        String day = (String) DateFormat.format("dd",   streamData.getDate("date")); // 20
        String monthString = (String) DateFormat.format("MMM",  streamData.getDate("date")); // Jun
        String year = (String) DateFormat.format("yyyy",   streamData.getDate("date"));
        String date = day + " de " + monthString + " " + year;
        // The stored hour text goes in front unchanged, giving for example "18:00 - 20 de Jun
        // 2019".
        tvTime.setText(streamData.getString("hour")+" - "+date );


        //Muestra el resultado en la vista.
        return convertView;
    }
    /**
     * Cycles four colours by position. For example, index 5 leaves remainder 1, which is green,
     * and a negative index gives a negative remainder that falls to black.
     */
    public int getBackgroundColor(int index) {
        switch (index % 4) {
            case 0:
                return ContextCompat.getColor(getContext(), R.color.customOrange);
            case 1:
                return ContextCompat.getColor(getContext(), R.color.customGreen);
            case 2:
                return ContextCompat.getColor(getContext(), R.color.customPurple);
            case 3:
                return ContextCompat.getColor(getContext(), R.color.customBlue);
            default:
                return Color.BLACK;
        }
    }
}
