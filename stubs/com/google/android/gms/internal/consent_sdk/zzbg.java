// Stand-in for the ads consent SDK's show-form-on-load listener (obfuscated name).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

public final class zzbg {
    final consent.ConsentPrompt.ConsentLoadListener listener;
    public zzbg(Activity activity, consent.ConsentPrompt.ConsentLoadListener listener) { this.listener = listener; }
}
