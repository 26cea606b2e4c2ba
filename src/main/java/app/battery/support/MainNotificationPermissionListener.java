/*
 * Confirm handler for the notification-permission dialog: after closing the dialog it asks for
 * POST_NOTIFICATIONS, but only if that permission is not already granted. Nothing happens for
 * other views, for a finishing activity, or for a missing or hidden dialog.
 */
package app.battery.support;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import altelix.app.battery.charge.notification.PinkMainActivity;
import altelix.app.battery.charge.notification.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class MainNotificationPermissionListener implements View.OnClickListener {
    public final PinkMainActivity activity;
    public final Dialog dialog;

    public MainNotificationPermissionListener(PinkMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.bunConfirm) return;
        if (activity.isFinishing()) return;
        if (dialog == null || !dialog.isShowing()) return;
        dialog.dismiss();
        // The array holds a single permission, checked as needed[0] below.
        String[] needed = {Manifest.permission.POST_NOTIFICATIONS};
        // 1010 is the request code that identifies the result.
        if (ContextCompat.checkSelfPermission(activity, needed[0]) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer comes back to the activity's onRequestPermissionsResult carrying
            // this request code.
            ActivityCompat.requestPermissions(activity, needed, 1010);
        }
    }
}
