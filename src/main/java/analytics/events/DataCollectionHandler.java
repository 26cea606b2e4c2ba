/*
 * Listens for a change to the data-collection default and forwards its enabled flag to
 * analytics.zza on the shared AnalyticsConnectorImpl instance.
 */
package analytics.events;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

public final class DataCollectionHandler implements EventHandler {
   public static final DataCollectionHandler instance = new DataCollectionHandler();

   @Override
   public final void handle(Event event) {
      // The payload must be a DataCollectionDefaultChange. checkNotNull throws if the connector instance is
      // unset.
      boolean enabled = ((DataCollectionDefaultChange)event.getPayload()).enabled;
      // Synchronizing on the class object shares a monitor with any static synchronized method of
      // AnalyticsConnectorImpl, so the instance is read and used as one step.
      synchronized(AnalyticsConnectorImpl.class) {
         Preconditions.checkNotNull(AnalyticsConnectorImpl.instance).analytics.zza(enabled);
      }
   }
}
