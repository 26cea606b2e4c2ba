// Stand-in for the ads consent SDK's consent information (obfuscated name): no consent is needed, ads may be requested.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

public final class zzl {
    public void requestConsentInfoUpdate(Activity activity, u2.d_2 params, consent.ConsentInfo.ConsentInfoCallback success, consent.ConsentPrompt.ConsentLoadListener failure) {
        success.onConsentInfoUpdateSuccess();
    }
    public boolean canRequestAds() { return true; }
}
