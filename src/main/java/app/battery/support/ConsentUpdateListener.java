package app.battery.support;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import altelix.app.battery.charge.notification.PinkMainActivity;

public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final PinkMainActivity activity;

    public ConsentUpdateListener(PinkMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        ConsentLogCallback callback = ConsentLogCallback.INSTANCE;
        // If ads may already be requested, the listener gets null, which logs nothing, and no form
        // is loaded.
        if (UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
            callback.onConsentFormDismissed(null);
        } else {
            // Consent is still needed: load and show the consent form
            // Load failures go to the same logging listener as every other consent error.
            UserMessagingPlatform.loadConsentForm(activity, consentForm -> consentForm.show(activity, callback), error -> callback.onConsentFormDismissed(error));
        }
    }
}
