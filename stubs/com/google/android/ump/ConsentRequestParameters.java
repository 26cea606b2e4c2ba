// Stand-in for the User Messaging Platform's consent request parameters and their builder; with no
// consent server here, the under-age tag goes nowhere.
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
