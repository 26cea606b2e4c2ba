package app.battery.support;

import com.google.android.gms.internal.consent_sdk.zzbg;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzc;
import com.google.android.gms.internal.consent_sdk.zzct;

import altelix.app.battery.charge.notification.PinkMainActivity;

public final class ConsentUpdateListener implements consent.ConsentInfo.ConsentInfoCallback {
    public final PinkMainActivity activity;

    public ConsentUpdateListener(PinkMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        ConsentLogCallback callback = ConsentLogCallback.INSTANCE;
        consent.ConsentPrompt.ConsentLoadListener listener = callback;
        // If ads may already be requested, the listener gets null, which logs nothing, and no form
        // is loaded.
        if (zzc.zza(activity).zzb().canRequestAds()) {
            callback.onError(null);
        } else {
            // Consent is still needed: load and show the consent form
            zzbq formLoader = zzc.zza(activity).zzc();
            zzct.zza();
            // Load failures go to the same logging listener as every other consent error.
            formLoader.zzb(new zzbg(activity, callback), error -> listener.onError(error));
        }
    }
}
