/*
 * Event object carrying a station stream URL; posting it on EventBus makes PlaybackService play
 * that URL through ExoPlayer.
 */
package com.rentazo.carnavaldebarranquilla.Service;

public class StationPlayableFile {
    public String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public StationPlayableFile(String mUrl) {
        this.mUrl = mUrl;
    }
}
