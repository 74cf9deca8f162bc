/*
 * Fetches the app set ID from Google Play services on first demand and caches it for the life of
 * this object. Each lookup blocks the caller for up to two seconds. A failure is reported to the
 * error handler and starts a one-minute backoff, during which calls return null without asking
 * again. A double-checked lock makes only one thread perform the lookup at a time.
 */
package app.trail;

import trail.ErrorHandler;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AppSetIdProvider {

    private final Context context;
    private final ErrorHandler errorHandler;
    /**
     * Volatile, so the unlocked fast path sees an id published inside the synchronized block.
     */
    private volatile String cachedId;
    /**
     * An elapsedRealtime deadline, read and written only under the lock. It starts at zero, so the
     * first call always attempts a lookup.
     */
    private long retryAfter;

    public AppSetIdProvider(Context context, ErrorHandler errorHandler) {
        this.context = context.getApplicationContext();
        this.errorHandler = errorHandler;
    }

    public String getAppSetId() {
        var id = cachedId;
        if (id != null) {
            return id;
        }
        synchronized (this) {
            if (cachedId != null) {
                return cachedId;
            }
            // For example, a failure at 10_000 ms sets the deadline to 70_000, so a call at 50_000
            // returns null immediately.
            if (SystemClock.elapsedRealtime() < retryAfter) {
                return null;
            }
            try {
                var client = AppSet.getClient(context);
                // Tasks.await rejects use on the main thread with an IllegalStateException, which
                // the RuntimeException branch below catches like any other failure.
                var info = Tasks.await(client.getAppSetIdInfo(), 2000, TimeUnit.MILLISECONDS);
                cachedId = info.getId();
                return cachedId;
            } catch (ExecutionException | InterruptedException | TimeoutException | RuntimeException e) {
                if (e instanceof InterruptedException) {
                    // Swallowing the interrupt would hide it from the caller's thread, so the flag
                    // is set again before returning null.
                    Thread.currentThread().interrupt();
                }
                retryAfter = SystemClock.elapsedRealtime() + 60_000;
                errorHandler.onError(e);
                return null;
            }
        }
    }
}
