package trail;

/**
 * Receives errors reported by the SDK.
 */
public interface ErrorHandler {

    /**
     * Set through TrailConfig, which uses a no-op handler when none is given.
     */
    void onError(Throwable error);
}
