// Stand-in for the ads consent SDK's consent information type.
package consent;

public interface ConsentInfo {
    interface ConsentInfoCallback {
        void onConsentInfoUpdateSuccess();
    }
}
