package analytics.events;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import events.EventPayload;

public final class DataCollectionHandler implements EventHandler {
   public static final DataCollectionHandler instance = new DataCollectionHandler();

   @Override
   public final void handle(Event event) {
      // The payload must be an EventPayload. checkNotNull throws if the connector instance is
      // unset.
      boolean enabled = ((EventPayload)event.getPayload()).enabled;
      synchronized(AnalyticsConnectorImpl.class) {
         Preconditions.checkNotNull(AnalyticsConnectorImpl.instance).analytics.zza(enabled);
      }
   }
}
