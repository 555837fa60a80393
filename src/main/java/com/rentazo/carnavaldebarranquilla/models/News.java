/*
 * News post model that Gson fills from the API's JSON and that is passed between Android
 * components as a Parcelable. Title, content and featured image arrive as nested JSON objects and
 * are kept as raw maps, which the getters dig into for display text and the image address. The
 * Parcel constructor must read the five fields in the same order writeToParcel writes them.
 */
package com.rentazo.carnavaldebarranquilla.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class News implements Parcelable {
    @SerializedName("date")
    String date;
    @SerializedName("title")
    HashMap title;
    @SerializedName("content")
    HashMap content;
    @SerializedName("better_featured_image")
    HashMap imageUrl;
    @SerializedName("link")
    String newsUrl;

    protected News(Parcel in) {
        date = in.readString();
        title = (HashMap) in.readSerializable();
        content = (HashMap) in.readSerializable();
        imageUrl = (HashMap) in.readSerializable();
        newsUrl = in.readString();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public String getDate() {
        return date;
    }

    public String getTitle() {
        // The rendered entry of the title object holds the text meant for display.
        return title.get("rendered").toString();
    }

    public String getContent() {
        return content.get("rendered").toString();
    }

    public String getImageUrl() {
        if (imageUrl == null)
            return null;
        // Read as Maps: a News read back from a Parcel holds LinkedHashMaps, not Gson's maps.
        Map source = (Map) imageUrl.get("media_details");
        source = (Map) source.get("sizes");
        source = (Map) source.get("medium_large");
        try{
            return source.get("source_url").toString();
        } catch (NullPointerException e){
            return null;
        }

    }

    public String getNewsUrl() {
        return newsUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeSerializable(title);
        dest.writeSerializable(content);
        dest.writeSerializable(imageUrl);
        dest.writeString(newsUrl);
    }
}
