/*
 * Second ads initialization listener that does nothing when initialization completes.
 */
package altelix.app.battery.charge.notification;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class NoOpAdInitListenerAlt implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // no-op
    }
}
