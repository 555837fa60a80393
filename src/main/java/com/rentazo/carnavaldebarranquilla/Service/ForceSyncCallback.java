package com.rentazo.carnavaldebarranquilla.Service;

/**
 * EventBus answer to ForceSyncEvent: the URL of the source PlaybackService is playing.
 */
public class ForceSyncCallback {
    public String mUrl;

    public ForceSyncCallback(String mUrl) {
        this.mUrl = mUrl;
    }
}
