/*
 * Declares the constant DEFAULT_MODE of 0 and runs a static initializer once, when the class first
 * loads.
 */
package app.battery.charge;

import util.DateFormatter;

import android.os.Environment;

public final class AppConfig {
    public static final int DEFAULT_MODE = 0;

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
        DateFormatter.now("yyyyMMdd");
    }
}
