package com.rentazo.carnavaldebarranquilla.models;

/**
 * EventBus message naming an action, such as a granted permission.
 */
public class MessageEvent {
    private String action;

    public MessageEvent() {
    }

    public MessageEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
