// Stand-in for the multidex installer (obfuscated name): Android 5+ loads every dex file itself.
package i0;

import android.content.Context;

public final class a_2 {
    public static void e(Context context) {}
}
