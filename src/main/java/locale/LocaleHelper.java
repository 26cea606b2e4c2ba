/*
 * Reads the saved language tag and rewrites the given context's resource configuration to that
 * locale, returning the same context.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import util.DateFormatter;

/**
 * Applies the language tag stored as "sLanguage" (empty: the system language) to the context's
 * resources.
 */
public final class LocaleHelper {
    public static Context attach(Context context) {
        String lang = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getString("sLanguage", "");
        // Example: "pt-BR" gives Portuguese (Brazil); a missing or empty value falls back to the
        // device's system locale.
        Locale locale = DateFormatter.isEmpty(lang) ? Resources.getSystem().getConfiguration().locale : Locale.forLanguageTag(lang);
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(locale);
        // The shared Resources object is updated in place; no new context is created.
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return context;
    }
}
