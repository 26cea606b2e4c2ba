/*
 * A timer task for the alert screen that, each time it fires, loads a new bar_fade animation and
 * posts it onto the red image. The tests expect it to be queued 500 ms after the alert opens,
 * before the battery fade.
 */
package app.battery.support;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import altelix.app.battery.charge.notification.BatteryPinkStatusAlertActivity;
import altelix.app.battery.charge.notification.R;

import java.util.TimerTask;

public final class AlertRedImageFadeTask extends TimerTask {
    public final BatteryPinkStatusAlertActivity activity;

    public AlertRedImageFadeTask(BatteryPinkStatusAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh bar_fade animation is loaded on every run and attached to the red image on the
        // UI thread, since the Timer runs this on its own thread.
        Animation fade = AnimationUtils.loadAnimation(activity, R.anim.bar_fade);
        activity.redImage.post(() -> activity.redImage.setAnimation(fade));
    }
}
