package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentazo.carnavaldebarranquilla.ColoredCard;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Rows show a song's "title" and "poster" image. Recycled rows are reused.
 */
public class SongAdapter extends ArrayAdapter<ParseObject> {

    public Typeface typeface;

    public SongAdapter(Context context, List<ParseObject> songs, Map<String, ColoredCard> colors){
        super(context,0, songs);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BirchStd.ttf" );
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Obtener el item de datos para la vista. Posicion.
        //Revisar si se esta reutilizando una vista.
        final ParseObject song = getItem(position);
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_item,parent,false);
        }

        //Lookup de view o rellenar la informacion en la vista reciclada.
        TextView tvTitle =  convertView.findViewById(R.id.line1);

        FontClass.setFont(tvTitle,"fonts/Blueberry.ttf",getContext());
        // For a null item the title is not set, so a recycled row keeps its previous title.
        if(song != null) tvTitle.setText(song.getString("title"));

        // A missing poster file or null item makes this throw NullPointerException, which is
        // caught. The image view is then cleared, so a recycled row shows no earlier poster.
        try{
            Picasso.with(getContext())
                    .load( song.getParseFile("poster").getUrl() )
                    .into((ImageView) convertView.findViewById(R.id.songIv));
        }catch (NullPointerException ex){
            ex.printStackTrace();
            Picasso.with(getContext()).load((String) null).into((ImageView) convertView.findViewById(R.id.songIv));
        }


        //Muestra el resultado en la vista.
        return convertView;
    }
    /**
     * Cycles five colors by position. For example, index 7 gives 2, which is purple. A negative
     * index gives a negative remainder and falls to black.
     */
    public int getBackgroundColor(int index) {
        switch (index % 5) {
            case 0:
                return ContextCompat.getColor(getContext(), R.color.customOrange);
            case 1:
                return ContextCompat.getColor(getContext(), R.color.customGreen);
            case 2:
                return ContextCompat.getColor(getContext(), R.color.customPurple);
            case 3:
                return ContextCompat.getColor(getContext(), R.color.customBlue);
            case 4:
                return ContextCompat.getColor(getContext(), R.color.customRed);
            default:
                return Color.BLACK;
        }
    }
}
