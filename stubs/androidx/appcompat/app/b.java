// Stand-in for the appcompat AlertDialog (obfuscated name); a_2 is its builder (field a: its params, a(): create),
// built with the framework's android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class b {
    public static class a_2 {
        public final AlertController.b a = new AlertController.b();
        private final Context context;
        public a_2(Context context) { this.context = context; }
        public Dialog a() {
            return new AlertDialog.Builder(context).setTitle(a.e).setMessage(a.g).setNegativeButton(a.j, a.k).create();
        }
    }
}
