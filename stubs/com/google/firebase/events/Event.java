// Stand-in for the Firebase event.
package com.google.firebase.events;

public class Event {
    private final Object payload;
    public Event(Object payload) { this.payload = payload; }
    public Object getPayload() { return payload; }
}
