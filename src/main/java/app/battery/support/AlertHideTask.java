/*
 * Timer task that ends the status alert screen by calling its appFinish method when the timer
 * fires.
 */
package app.battery.support;

import altelix.app.battery.charge.notification.BatteryPinkStatusAlertActivity;

import java.util.TimerTask;

public final class AlertHideTask extends TimerTask {
    public final BatteryPinkStatusAlertActivity activity;

    public AlertHideTask(BatteryPinkStatusAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A java.util.Timer runs this on its own background thread, not the main thread.
        activity.appFinish();
    }
}
