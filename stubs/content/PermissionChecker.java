// Stand-in for androidx.core ContextCompat: permission check and colour lookup.
package content;

import android.content.Context;

public final class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) { return context.checkSelfPermission(permission); }
    public static final class Colors {
        public static int getColor(Context context, int id) { return context.getColor(id); }
    }
}
