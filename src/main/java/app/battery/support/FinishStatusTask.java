/*
 * Timer task that closes the battery status screen by calling finish on it once the scheduled
 * delay has passed.
 */
package app.battery.support;

import altelix.app.battery.charge.notification.BatteryPinkStatusActivity;

import java.util.TimerTask;

public final class FinishStatusTask extends TimerTask {
    public final BatteryPinkStatusActivity activity;

    public FinishStatusTask(BatteryPinkStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
