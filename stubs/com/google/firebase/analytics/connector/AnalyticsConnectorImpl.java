// Stand-in for the Firebase analytics connector: the real one keeps its instance and measurement SDK
// private, where analytics/events' handler could not reach them. instance is the connector once made,
// analytics its measurement SDK, and zza switches its collection on or off.
package com.google.firebase.analytics.connector;

public class AnalyticsConnectorImpl {
    public static volatile AnalyticsConnectorImpl instance;
    public final Measurement analytics = new Measurement();
    public static final class Measurement {
        public boolean enabled;
        public void zza(boolean enabled) { this.enabled = enabled; }
    }
}
