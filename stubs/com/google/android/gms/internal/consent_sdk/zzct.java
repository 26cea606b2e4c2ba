// Stand-in for the ads consent SDK's main-thread check (obfuscated name).
package com.google.android.gms.internal.consent_sdk;

public final class zzct {
    public static void zza() {}
}
