// Stand-in for the Firebase data-collection-default change event payload.
package events;

public class EventPayload {
    public final boolean enabled;
    public EventPayload(boolean enabled) { this.enabled = enabled; }
}
