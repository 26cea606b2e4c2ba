/*
 * Supplies the completion callback that ads initialization needs; its body is empty, so nothing
 * runs or waits when initialization ends.
 */
package app.battery.support;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The initialization result is ignored; the completion status is never read.
 */
public final class BatteryStatusAdInitListener implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
