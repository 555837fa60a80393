package com.rentazo.carnavaldebarranquilla.Service;

/**
 * EventBus event that PlaybackService posts when playback stops or a file ends.
 */
public class PlaybackStatusEvent {
    public boolean status;
    public boolean finished;

    public PlaybackStatusEvent(boolean status) {
        this.status = status;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
