package com.rentazo.carnavaldebarranquilla.models;

/**
 * An event kept in the local agenda. createdAt is the id of its alarm.
 */
public class Event {
    private String objectId;
    private String nameEvent;
    private long date;
    private int createdAt;

    public Event(String objectId, String nameEvent, long date, int createdAt) {
        this.objectId = objectId;
        this.nameEvent = nameEvent;
        this.date = date;
        this.createdAt = createdAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getNameEvent() {
        return nameEvent;
    }

    public long getDate() {
        return date;
    }

    public int getCreatedAt() {
        return createdAt;
    }
}
