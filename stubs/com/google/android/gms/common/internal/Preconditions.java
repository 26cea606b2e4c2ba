// Stand-in for the Play services argument checks.
package com.google.android.gms.common.internal;

public final class Preconditions {
    public static <T> T checkNotNull(T ref) {
        if (ref == null) throw new NullPointerException("null reference");
        return ref;
    }
}
