/*
 * Confirm handler that opens the system screen where this app can be allowed to modify system
 * settings. It first targets this app's own page through a package URI. If no activity handles
 * that, it retries the general screen, and a toast appears when the retry fails too. Whenever
 * neither launch succeeds, a guide dialog follows.
 */
package app.battery.support;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import altelix.app.battery.charge.notification.PinkMainActivity;
import altelix.app.battery.charge.notification.R;

public final class MainWriteSettingsClickListener implements View.OnClickListener {
    public final PinkMainActivity activity;
    public final Dialog dialog;

    public MainWriteSettingsClickListener(PinkMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.buttonConfirm) return;
        // The dialog is closed only when that is possible, but the settings launch below is tried
        // on every confirm click.
        if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            } catch (Exception e1) {
                Toast.makeText(activity, activity.getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // handled below by the guide dialog
        }
        // Reached only when no launch returned: after the toast, or directly after any other
        // exception from the first attempt.
        activity.showGuideDialog(
                activity.getResources().getString(R.string.info_info_text),
                activity.getResources().getString(R.string.cont_24),
                3000);
    }
}
