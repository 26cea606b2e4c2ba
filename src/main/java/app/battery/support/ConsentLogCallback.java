/*
 * Consent-form dismissal listener that logs a warning with the error code and message when a form
 * error is passed; a null error is ignored.
 */
package app.battery.support;

import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentLogCallback implements ConsentForm.OnConsentFormDismissedListener {
    /**
     * It keeps no state, so one shared instance is enough.
     */
    public static final ConsentLogCallback INSTANCE = new ConsentLogCallback();

    @Override
    public void onConsentFormDismissed(FormError formError) {
        if (formError == null) return;
        Log.w("TAG", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }
}
