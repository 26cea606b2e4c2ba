// Stand-in for the Firebase analytics connector; analytics stands for its measurement SDK, zza switching collection.
package analytics.events;

public class AnalyticsConnectorImpl {
    public static volatile AnalyticsConnectorImpl instance;
    public final Measurement analytics = new Measurement();
    public static final class Measurement {
        public boolean enabled;
        public void zza(boolean enabled) { this.enabled = enabled; }
    }
}
