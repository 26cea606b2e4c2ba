// Stand-in for androidx.core NotificationManagerCompat: whether the app may post notifications.
package permission;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class PermissionChecker {
    private final Context context;
    public PermissionChecker(Context context) { this.context = context; }
    public boolean isGranted() { return Build.VERSION.SDK_INT < 24 || context.getSystemService(NotificationManager.class).areNotificationsEnabled(); }
}
