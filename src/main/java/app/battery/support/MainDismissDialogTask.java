/*
 * Timer task that closes the main screen's full-charge dialog, read from the activity field when
 * it runs, only if the activity is not finishing and the dialog exists and is showing.
 */
package app.battery.support;

import altelix.app.battery.charge.notification.PinkMainActivity;

import java.util.TimerTask;

public final class MainDismissDialogTask extends TimerTask {
    public final PinkMainActivity activity;

    public MainDismissDialogTask(PinkMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        if (activity.fullChargeDialog == null) return;
        if (!activity.fullChargeDialog.isShowing()) return;
        activity.fullChargeDialog.dismiss();
    }
}
