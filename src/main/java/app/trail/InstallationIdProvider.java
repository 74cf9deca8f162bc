/*
 * Supplies a per-installation UUID string kept in a file in the app's files directory, and caches
 * it in memory after the first call. A missing or blank file gets a new random UUID, written
 * through AtomicFileWriter. If reading or writing fails, the error is reported and a fresh UUID is
 * returned and cached for this process only. In that case the next process start may produce a
 * different id.
 */
package app.trail;

import trail.ErrorHandler;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class InstallationIdProvider {

    private final Context context;
    private final ErrorHandler errorHandler;
    private volatile String cachedId;

    public InstallationIdProvider(Context context, ErrorHandler errorHandler) {
        this.context = context.getApplicationContext();
        this.errorHandler = errorHandler;
    }

    public String getInstallationId() {
        if (cachedId != null) {
            return cachedId;
        }
        // Without the lock, concurrent first calls could each generate and write a different UUID.
        synchronized (this) {
            if (cachedId != null) {
                return cachedId;
            }
            cachedId = loadOrCreateId();
            return cachedId;
        }
    }

    private String loadOrCreateId() {
        var file = new File(context.getFilesDir(), "ACRA-INSTALLATION");
        try {
            if (file.exists()) {
                // Trimming drops surrounding whitespace and newlines, so a file holding only
                // whitespace is treated as blank and replaced.
                var existing = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (!existing.isEmpty()) {
                    return existing;
                }
            }
            var newId = UUID.randomUUID().toString();
            AtomicFileWriter.writeAtomically(file, newId.getBytes(StandardCharsets.UTF_8));
            return newId;
        } catch (IOException | RuntimeException e) {
            errorHandler.onError(e);
            return UUID.randomUUID().toString();
        }
    }
}
