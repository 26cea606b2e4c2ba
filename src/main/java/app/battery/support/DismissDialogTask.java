/*
 * Timer task that closes a dialog on the speak screen when it fires, unless the activity is
 * finishing, the dialog is null or it is no longer showing.
 */
package app.battery.support;

import android.app.Dialog;

import altelix.app.battery.charge.notification.PinkSpeakActivity;

import java.util.TimerTask;

public final class DismissDialogTask extends TimerTask {
    public final PinkSpeakActivity activity;
    public final Dialog dialog;

    public DismissDialogTask(PinkSpeakActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Skipping while finishing avoids touching a dialog whose activity is going away.
        if (activity.isFinishing()) return;
        if (dialog == null) return;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
