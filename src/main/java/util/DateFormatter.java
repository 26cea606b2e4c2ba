/*
 * Static helpers for the current time as text, a null-or-empty test, and vibration patterns in
 * Vibrator form: alternating wait and buzz lengths in ms.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text, empty checks and the alert vibration patterns. Pattern indexes follow "nVibrateVal":
 * 0 PATTERN_SHORT, 1 PATTERN_DOUBLE, 2 patternTriple(), 4 patternLong(); 3 is a plain vibrate.
 */
public final class DateFormatter {
    /**
     * Example: wait 0, buzz 300, pause 700 ms. These two arrays are shared and mutable, while the
     * methods below return new arrays on each call.
     */
    public static final long[] PATTERN_SHORT = {0, 300, 700};
    public static final long[] PATTERN_DOUBLE = {0, 300, 200, 300, 1000};

    /**
     * ASCII digits in every locale, so stored dates parse back and sort as text.
     */
    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static long[] patternTriple() {
        return new long[]{0, 300, 200, 300, 200, 300, 1000};
    }

    public static long[] patternLong() {
        return new long[]{0, 1500, 1000};
    }

    public static long[] getVibrationPattern() {
        return new long[]{0, 800, 200, 800, 200, 800, 600};
    }
}
