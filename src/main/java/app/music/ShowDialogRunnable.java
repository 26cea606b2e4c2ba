/*
 * Shows the held dialog when run, so the call can be posted to a UI queue.
 */
package app.music;

import android.app.Dialog;

public final class ShowDialogRunnable implements Runnable
{
    public final Dialog dialog;

    public ShowDialogRunnable(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.show();
    }
}
