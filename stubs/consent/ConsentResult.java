package consent;

/**
 * Stand-in for the consent SDK's (Google User Messaging Platform) form error: what a failed consent
 * request or form reports. Code 1 is an error of the SDK itself; the other codes are passing ones
 * that the caller may retry.
 */
public class ConsentResult {
    private final int code;
    private final String message;

    public ConsentResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
