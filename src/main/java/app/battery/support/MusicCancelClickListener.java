/*
 * Cancel-button handler that only dismisses the given dialog on the music screen.
 */
package app.battery.support;

import android.app.Dialog;
import android.view.View;

import altelix.app.battery.charge.notification.MusicPinkActivity;
import altelix.app.battery.charge.notification.R;

public final class MusicCancelClickListener implements View.OnClickListener {
    public final MusicPinkActivity activity;
    public final Dialog dialog;

    public MusicCancelClickListener(MusicPinkActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() != R.id.buttonCancel) return;
        // Nothing is dismissed while the activity is finishing, when no dialog was given, or when
        // it is already hidden.
        if (activity.isFinishing()) return;
        if (dialog == null) return;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
