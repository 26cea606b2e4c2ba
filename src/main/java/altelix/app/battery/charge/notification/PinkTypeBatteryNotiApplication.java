/*
 * Turns on Crashlytics collection when the application is created. While the base context is
 * attached, it also installs MultiDex and applies the language stored in the "PNK_PREF"
 * preferences to the app's resources. A non-empty "sLanguage" is applied; if that block throws,
 * "sBaseLng" is applied instead.
 */
package altelix.app.battery.charge.notification;

import util.DateFormatter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import java.util.Locale;

public class PinkTypeBatteryNotiApplication extends MultiDexApplication {
    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public final void attachBaseContext(Context base) {
        String sLanguage = "";
        String sBaseLng = "";
        // The base context has to be attached before getSharedPreferences can be used below.
        super.attachBaseContext(base);
        try {
            // Any exception from MultiDex.install is ignored, so startup continues.
            MultiDex.install(this);
        } catch (Exception e0) {

        }
        try {
            try {
                // Any failure reading the preference, OutOfMemoryError included, is swallowed and
                // sLanguage keeps its initial value.
                sLanguage = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getString("sLanguage", "");
            } catch (OutOfMemoryError e) {

            } catch (Exception e) {

            }
            if (!DateFormatter.isEmpty(sLanguage)) {
                try {
                    sLanguage = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getString("sLanguage", "");
                } catch (OutOfMemoryError e) {
                    sLanguage = "";
                } catch (Exception e) {
                    sLanguage = "";
                }
                setAppLocale(sLanguage);
            }
        } catch (Exception e) {
            try {
                try {
                    sBaseLng = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getString("sBaseLng", "");
                } catch (OutOfMemoryError ignored) {

                } catch (Exception ignored) {

                }
                setAppLocale(sBaseLng);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Sets a locale built from the lower-cased code on the resources' configuration and pushes it
     * with updateConfiguration. Any exception, including one from a null code, is ignored.
     */
    public final void setAppLocale(String localeCode) {
        try {
            Locale locale = new Locale(localeCode.toLowerCase());
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
        }
    }
}
