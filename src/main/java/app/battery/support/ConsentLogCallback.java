package app.battery.support;

import android.util.Log;

public final class ConsentLogCallback implements consent.ConsentPrompt.ConsentLoadListener {
    public static final ConsentLogCallback INSTANCE = new ConsentLogCallback();

    @Override
    public void onError(consent.ConsentError consentError) {
        // Null is passed when no consent form is needed; only real errors are logged.
        if (consentError == null) return;
        Log.w("TAG", String.format("%s: %s", consentError.code, consentError.message));
    }
}
