// Stand-in for the appcompat alert controller; b stands for its params: e title, g message, j/k button text and listener.
package androidx.appcompat.app;

import android.content.DialogInterface;

public final class AlertController {
    public static class b {
        public CharSequence e, g, j;
        public DialogInterface.OnClickListener k;
    }
}
