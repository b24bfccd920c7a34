package com.jw2013.sharecat.utils;

/**
 * What the app posts on EventBus: a type (a Config key, or a socket frame's type) and its text.
 */
public class EventMessage {
    private final int type;
    private final String message;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "EventMessage{type=" + type + ", message=" + message + "}";
    }
}
