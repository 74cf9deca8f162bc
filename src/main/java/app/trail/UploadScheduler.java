package app.trail;

import trail.TrailConfig;


import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the queued sessions to the config's endpoint, in batches of batchSize files: when a
 * session ends, and every flushInterval after start. Runs only on its own executor.
 */
public final class UploadScheduler {

    private final TrailConfig config;
    private final TrailStore store;
    private final AppSetIdProvider appSetIdProvider;
    private final ScheduledExecutorService executor;
    /**
     * Set while a requested upload has not begun, so requests made meanwhile join it.
     */
    private final AtomicBoolean uploadPending = new AtomicBoolean();
    private ScheduledFuture<?> periodicUpload;

    public UploadScheduler(TrailConfig config, TrailStore store, AppSetIdProvider appSetIdProvider,
                           ScheduledExecutorService executor) {
        this.config = config;
        this.store = store;
        this.appSetIdProvider = appSetIdProvider;
        this.executor = executor;
    }

    /**
     * Uploads every flushIntervalMillis from now on, until shutdown.
     */
    public synchronized void start() {
        if (periodicUpload == null) {
            periodicUpload = executor.scheduleWithFixedDelay(this::upload, config.flushIntervalMillis,
                    config.flushIntervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Uploads soon. Also the SessionManager listener, so each ended session goes out.
     */
    public void scheduleUpload() {
        if (!executor.isShutdown() && uploadPending.compareAndSet(false, true)) {
            executor.execute(() -> {
                uploadPending.set(false);
                upload();
            });
        }
    }

    /**
     * Stops the periodic upload. The owner shuts the executor down.
     */
    public synchronized void shutdown() {
        if (periodicUpload != null) {
            periodicUpload.cancel(false);
        }
    }

    /**
     * Drops what is past retention or over queueLimit, then sends the rest oldest first. A batch
     * the server accepted is removed; on a failure it and the later ones stay for the next upload.
     */
    private void upload() {
        store.purgeOlderThan(config.retentionMillis);
        store.trimQueue(config.queueLimit);
        var files = store.listQueuedFiles();
        if (files.isEmpty()) {
            return;
        }
        var appSetId = appSetIdProvider.getAppSetId();
        for (int from = 0; from < files.size(); from += config.batchSize) {
            var sent = new ArrayList<File>();
            try {
                send(files.subList(from, Math.min(files.size(), from + config.batchSize)), appSetId, sent);
            } catch (IOException | json.ImportFormatException e) {
                config.errorHandler.onError(e);
                return;
            }
            for (var file : sent) {
                store.removeFile(file);
            }
        }
    }

    /**
     * Posts the readable sessions of batch as {"app_id", "sessions": [...]}, each carrying the
     * app-set id, and adds them to sent. An unreadable file is reported and left in the queue.
     */
    private void send(List<File> batch, String appSetId, List<File> sent) throws IOException, json.ImportFormatException {
        var sessions = new json.JsonArray();
        for (var file : batch) {
            try {
                var session = new json.JsonObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                session.put("app_set_id", appSetId == null ? json.JsonObject.NULL : appSetId);
                sessions.put(session);
                sent.add(file);
            } catch (IOException | json.ImportFormatException e) {
                config.errorHandler.onError(e);
            }
        }
        if (sent.isEmpty()) {
            return;
        }
        var body = new json.JsonObject().put("app_id", config.appId).put("sessions", sessions)
                .toString().getBytes(StandardCharsets.UTF_8);
        var connection = (HttpURLConnection) new URL(config.endpoint).openConnection();
        try {
            connection.setConnectTimeout((int) config.uploadTimeoutMillis);
            connection.setReadTimeout((int) config.uploadTimeoutMillis);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Trail-Key", config.key);
            connection.setRequestProperty("X-Trail-Secret", config.secret);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("Trail: upload refused with HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
