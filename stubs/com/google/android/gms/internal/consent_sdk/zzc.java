// Stand-in for the ads consent SDK's entry (obfuscated name): hands out the consent information and form loader.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class zzc {
    private static final zzc INSTANCE = new zzc();
    private final zzl info = new zzl();
    public static zzc zza(Context context) { return INSTANCE; }
    public zzl zzb() { return info; }
    public zzbq zzc() { return new zzbq(); }
}
