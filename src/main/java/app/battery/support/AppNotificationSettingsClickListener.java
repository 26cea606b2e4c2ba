/*
 * Handles the confirm button of a dialog by closing the dialog and then opening the system
 * notification settings page for this app. Clicks on any other view do nothing, and so do clicks
 * while the activity is finishing or the dialog is null or already hidden.
 */
package app.battery.support;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import altelix.app.battery.charge.notification.PinkMainActivity;
import altelix.app.battery.charge.notification.R;

public final class AppNotificationSettingsClickListener implements View.OnClickListener {
    public final PinkMainActivity activity;
    public final Dialog dialog;

    public AppNotificationSettingsClickListener(PinkMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // These guards return before the dismissal, so the settings page is opened only when a
        // visible dialog was actually closed.
        if (v.getId() != R.id.buttonConfirm) return;
        if (activity.isFinishing()) return;
        if (dialog == null) return;
        if (!dialog.isShowing()) return;

        dialog.dismiss();

        Intent intent = new Intent();
        int sdk = Build.VERSION.SDK_INT;
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // From Android O the platform package extra is used; below it the package name and uid are
        // passed under plain string keys instead.
        if (sdk >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        activity.startActivity(intent);
    }
}
