/*
 * Declares what an analytics bridge offers: logging a raw payload or a named event with an origin
 * and parameters, and registering a per-origin message listener that returns an opaque
 * registration handle.
 */
package analytics.events;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.annotations.DeferredApi;

public interface EventBridge {
   @KeepForSdk
   void logPayload(Object payload);

   @KeepForSdk
   void logEvent(String origin, String name, Bundle params);

   @KeepForSdk
   @DeferredApi
   EventBridge.ListenerRegistration registerListener(String origin, EventBridge.MessageListener listener);

   @KeepForSdk
   public interface MessageListener {
      @KeepForSdk
      void onMessageTriggered(int id, Bundle extras);
   }

   @KeepForSdk
   public interface ListenerRegistration {
   }
}
