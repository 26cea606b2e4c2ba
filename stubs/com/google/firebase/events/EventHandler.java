// Stand-in for the Firebase event handler.
package com.google.firebase.events;

public interface EventHandler {
    void handle(Event event);
}
