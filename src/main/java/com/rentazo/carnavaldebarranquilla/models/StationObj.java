/*
 * Parcelable pair of a stream URL and a playing flag, so it can travel as an Intent extra.
 * writeToParcel and the Parcel constructor must keep the same order: the URL string first, then
 * the flag as one byte.
 */
package com.rentazo.carnavaldebarranquilla.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A radio station handed to MusicPlayer as the "station" extra.
 */
public class StationObj implements Parcelable {
    private String url;
    private boolean isPlaying;

    public StationObj(String url, boolean isPlaying) {
        this.url = url;
        this.isPlaying = isPlaying;
    }

    protected StationObj(Parcel in) {
        url = in.readString();
        // Any nonzero byte reads as playing, while writeToParcel only ever writes 1 or 0.
        isPlaying = in.readByte() != 0;
    }

    /**
     * Android rebuilds the object through this static CREATOR when the extra is read back.
     */
    public static final Creator<StationObj> CREATOR = new Creator<StationObj>() {
        @Override
        public StationObj createFromParcel(Parcel in) {
            return new StationObj(in);
        }

        @Override
        public StationObj[] newArray(int size) {
            return new StationObj[size];
        }
    };

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
    }
}
