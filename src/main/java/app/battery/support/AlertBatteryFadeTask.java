/*
 * A timer task for the alert screen that, each time it fires, loads a new bar_fade animation and
 * posts it onto the screen's battery layout. The tests expect it to be queued 800 ms after the
 * alert opens.
 */
package app.battery.support;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import altelix.app.battery.charge.notification.BatteryPinkStatusAlertActivity;
import altelix.app.battery.charge.notification.R;

import java.util.TimerTask;

public final class AlertBatteryFadeTask extends TimerTask {
    public final BatteryPinkStatusAlertActivity activity;

    public AlertBatteryFadeTask(BatteryPinkStatusAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh bar_fade animation is loaded on every run and attached to the whole battery
        // layout on the UI thread, since the Timer runs this on its own thread.
        Animation fade = AnimationUtils.loadAnimation(activity, R.anim.bar_fade);
        activity.batteryLayout.post(() -> activity.batteryLayout.setAnimation(fade));
    }
}
