/*
 * RecyclerView adapter that lists users, showing each one's name and a circular profile photo.
 * Holders are created from event_list_item. Binding hands the user, context, listener and position
 * to the holder's bindUser method.
 */
package com.rentazo.carnavaldebarranquilla.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentazo.carnavaldebarranquilla.CircleTransform;
import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventGroupAdapter extends RecyclerView.Adapter<EventGroupAdapter.NewsViewHolder> {

    /**
     * Read on every bind, so the list must not change without notifying the adapter.
     */
    public ArrayList<ParseUser> data;
    public Context context;

    private final OnItemClickListener listener;

    public EventGroupAdapter(ArrayList<ParseUser> data, Context context, OnItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);

        return new NewsViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.bindUser(data.get(position), context, listener, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means a holder is only reused for the same
        // position.
        return position;
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private ImageView profilePhoto;

        NewsViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.nameTv);
            profilePhoto = itemView.findViewById(R.id.profile_photo);
        }

        /**
         * Sets the name, its font and the photo. The user must have a "photo" file, or getUrl is
         * called on null.
         */
        void bindUser(final ParseUser user, Context context, final OnItemClickListener listener, final int position) {

            txtName.setText(user.getString("name"));

            FontClass.setFont(txtName, "fonts/FilsonW04-Thin.ttf", context);

            // Shows a blank profile placeholder while the photo loads, then crops the photo to a
            // circle.
            Picasso.with(context).load(user.getParseFile("photo").getUrl())
                    .placeholder(R.drawable.com_facebook_profile_picture_blank_square)
                    .transform(new CircleTransform())
                    .into(profilePhoto);

        }
    }

    /**
     * Callback that receives the chosen user and its position in the list.
     */
    public interface OnItemClickListener {
        void onItemClick(ParseUser user, int position);
    }
}
