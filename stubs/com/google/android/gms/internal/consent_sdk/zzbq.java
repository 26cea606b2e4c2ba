// Stand-in for the ads consent SDK's form loader (obfuscated name): there is no form, so it is dismissed at once without error.
package com.google.android.gms.internal.consent_sdk;

public final class zzbq {
    public void zzb(zzbg form, consent.ConsentPrompt.ConsentLoadListener failure) { form.listener.onError(null); }
}
