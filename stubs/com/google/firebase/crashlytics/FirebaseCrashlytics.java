// Stand-in for the Firebase crash reporting service: logs go to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    public static FirebaseCrashlytics getInstance() { return INSTANCE; }
    public void log(String msg) { Log.i("Crashlytics", msg); }
    /**
     * Only logs the choice; the real call saves it and switches collection.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) { Log.i("Crashlytics", "collection " + (enabled ? "on" : "off")); }
}
