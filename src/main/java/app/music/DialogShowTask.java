/*
 * Wraps one dialog's show() call in a Runnable so it can be posted with runOnUiThread.
 */
package app.music;

import android.app.Dialog;

public final class DialogShowTask implements Runnable {

    public final Dialog dialog;

    public DialogShowTask(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.show();
    }
}
