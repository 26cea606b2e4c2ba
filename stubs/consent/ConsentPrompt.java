// Stand-in for the ads consent SDK's consent form type.
package consent;

public interface ConsentPrompt {
    interface ConsentLoadListener {
        void onError(ConsentError error);
    }
}
