// Stand-in for the ads consent SDK's consent-update failure listener (obfuscated name): logs the error.
package w2;

import android.util.Log;

public final class e_2 implements consent.ConsentPrompt.ConsentLoadListener {
    public static final e_2 f = new e_2();
    @Override public void onError(consent.ConsentError e) { if (e != null) Log.w("Consent", e.code + ": " + e.message); }
}
