// Stand-in for the ads consent SDK's form error.
package consent;

public class ConsentError {
    public final int code;
    public final String message;
    public ConsentError(int code, String message) { this.code = code; this.message = message; }
}
