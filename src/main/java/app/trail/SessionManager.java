/*
 * Keeps one in-memory JSON session of events and counters, saves it through TrailStore as the
 * active file, and moves it to the queue when it ends. No session exists until restartSession
 * runs, and the add methods do nothing while activeSession is null. Each mutation first calls
 * expireIfStale. That call ends a background session idle longer than sessionTimeoutMillis and
 * starts a replacement with the same entitlement. Changes set flushPending and schedule at most
 * one delayed write. The fields are unsynchronized and the delayed flush runs on the scheduler, so
 * calls have to be serialized with that task.
 */
package app.trail;

import trail.LicenseType;
import trail.TrailConfig;

import android.os.SystemClock;


import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SessionManager {

    private final TrailConfig config;
    private final TrailStore trailStore;
    private final InstallationIdProvider installIdProvider;
    private final DeviceCategoryProvider deviceCategoryProvider;
    private final ScheduledExecutorService scheduler;
    private final SessionListener listener;

    /**
     * A value of -1 means no activity has been recorded, and expireIfStale skips the timeout check
     * while it is negative.
     */
    private long lastActivityTime = -1;
    private boolean inForeground = false;
    /**
     * Becomes true on the first setForeground call and is used only to shape that method's return
     * value.
     */
    private boolean sessionStarted = false;
    private json.JsonObject activeSession;
    private ScheduledFuture flushTask;
    /**
     * Set by every change and cleared when flush runs, so a flush with nothing pending does no
     * write.
     */
    private boolean flushPending;

    /**
     * Callback invoked when a session ends.
     */
    public interface SessionListener {
        void onSessionEnd();
    }

    public SessionManager(TrailConfig config, TrailStore trailStore,
                   InstallationIdProvider installIdProvider, DeviceCategoryProvider deviceCategoryProvider,
                   ScheduledExecutorService scheduler, SessionListener listener) {
        this.config = config;
        this.trailStore = trailStore;
        this.installIdProvider = installIdProvider;
        this.deviceCategoryProvider = deviceCategoryProvider;
        this.scheduler = scheduler;
        this.listener = listener;
    }

    public void addEvent(String description) {
        expireIfStale();
        var session = activeSession;
        if (session == null) {
            return;
        }
        try {
            var events = session.getJsonArray("events");
            // Once the event list reaches queueLimit, new events are dropped and counted instead.
            // For example, with a limit of 100, the 101st call sets events_capped to 1, and the
            // call still counts as activity.
            if (events.length() >= config.queueLimit) {
                var counters = session.getJsonObject("counters");
                counters.put("events_capped", counters.optLong("events_capped", 0) + 1);
                lastActivityTime = SystemClock.elapsedRealtime();
                scheduleFlush();
                return;
            }

            var event = new json.JsonObject();
            event.put("time", Timestamps.format(System.currentTimeMillis()));
            event.put("event", description);
            events.put(event);
        } catch (json.ImportFormatException e) {
            config.errorHandler.onError(e);
            return;
        }
        lastActivityTime = SystemClock.elapsedRealtime();
        scheduleFlush();
    }

    /**
     * A scheduled flush is cancelled first, so an explicit call replaces it. If the write fails,
     * the error is reported, but flushPending stays cleared, so the data is written again only
     * after the next change.
     */
    public void flush() {
        cancelFlush();
        if (!flushPending) {
            return;
        }
        var session = activeSession;
        if (session == null) {
            flushPending = false;
            return;
        }
        flushPending = false;
        try {
            trailStore.writeActiveSession(session);
        } catch (Exception e) {
            config.errorHandler.onError(e);
        }
    }

    public void addCounter(String key, long delta) {
        expireIfStale();
        var session = activeSession;
        if (session == null) {
            return;
        }
        try {
            var counters = session.getJsonObject("counters");
            // Missing keys start at 0. For example, addCounter("x", 3) called twice stores 6, and
            // a negative delta decrements the value.
            counters.put(key, counters.optLong(key, 0) + delta);
        } catch (json.ImportFormatException e) {
            config.errorHandler.onError(e);
            return;
        }
        lastActivityTime = SystemClock.elapsedRealtime();
        scheduleFlush();
    }

    public void setEntitlement(LicenseType license) {
        boolean opened = expireIfStale();
        var session = activeSession;
        if (session == null) {
            return;
        }

        var old = getNonNullString(session, "entitlement");
        var label = license == null ? null : license.getLabel();
        if (Objects.equals(old, label)) {
            return;
        }

        // A session that was just opened by expiry, or one with no entitlement yet, takes the new
        // label in place. Any other change ends the session, as described below.
        if (opened || old == null) {
            try {
                session.put("entitlement", label);
            } catch (json.ImportFormatException e) {
                config.errorHandler.onError(e);
                return;
            }
            scheduleFlush();
            return;
        }

        // For example, going from "pro" to null appends "entitlement_cleared" to the old session
        // before it is queued and a fresh session starts with the new label.
        var marker = label == null ? "entitlement_cleared" : "entitlement_changed_to_" + label;
        addEvent(marker);
        endSession(label);
    }

    /**
     * Returns false on the first call and on repeated calls with the same state. Later calls
     * return true only when the foreground state flips.
     */
    public boolean setForeground(boolean fg) {
        boolean wasStarted = sessionStarted;
        sessionStarted = true;
        if (wasStarted && inForeground == fg) {
            return false;
        }
        if (fg) {
            // Staleness is checked before inForeground is set, because expireIfStale does nothing
            // once the app is in the foreground.
            expireIfStale();
            inForeground = true;
        } else {
            inForeground = false;
            if (activeSession != null) {
                // Going to the background restarts the inactivity clock from now, so the timeout
                // counts from when the app left the foreground.
                lastActivityTime = SystemClock.elapsedRealtime();
            }
        }
        return wasStarted;
    }

    /**
     * Forces the current session to end and a new one to begin.
     */
    public void restartSession() {
        // Archives whatever active.json holds on disk, possibly from an earlier process, then
        // starts a session with no entitlement. The previous in-memory object is replaced here
        // rather than ended, so the listener is not called.
        trailStore.archiveActiveSession();
        startSession(null);
    }

    /**
     * Returns true only when it ended and replaced the session. For example, with a 30-minute
     * timeout, a call made 31 minutes after backgrounding returns true.
     */
    private boolean expireIfStale() {
        if (inForeground) {
            return false;
        }
        if (activeSession != null && lastActivityTime >= 0L
                && (SystemClock.elapsedRealtime() - lastActivityTime) > config.sessionTimeoutMillis) {
            endSession(getNonNullString(activeSession, "entitlement"));
            return true;
        }
        return false;
    }

    /**
     * Returns null both for a missing key and for an explicit JSON null, so a cleared entitlement
     * compares equal to a null license label.
     */
    private static String getNonNullString(json.JsonObject obj, String key) {
        return obj.has(key) && !obj.isNull(key)
                ? obj.optString(key, null)
                : null;
    }

    private void startSession(String entitlement) {
        long now = System.currentTimeMillis();
        try {
            var session = new json.JsonObject();
            session.put("schema_version", 1);
            session.put("session_id", UUID.randomUUID().toString());
            session.put("install_id", installIdProvider.getInstallationId());
            session.put("app_set_id", json.JsonObject.NULL);
            session.put("app_version", config.appVersion);
            session.put("platform", "android");
            var category = deviceCategoryProvider.getDeviceCategory();
            session.put("device_category", category == null ? json.JsonObject.NULL : category);
            session.put("started_at", Timestamps.format(now));
            // getOffset returns milliseconds and includes daylight saving at this instant. For
            // example, UTC+5:30 gives 19800000 / 60000 = 330.
            session.put("tz_offset_minutes", TimeZone.getDefault().getOffset(now) / 60000);
            session.put("entitlement", entitlement == null ? json.JsonObject.NULL : entitlement);
            session.put("events", new json.JsonArray());
            session.put("counters", new json.JsonObject());
            // The session is published only after every put succeeds. On failure activeSession
            // keeps its previous value, which is null when called from endSession.
            activeSession = session;
        } catch (json.ImportFormatException e) {
            config.errorHandler.onError(e);
            return;
        }
        lastActivityTime = SystemClock.elapsedRealtime();
        scheduleFlush();
    }

    private void endSession(String newEntitlement) {
        var session = activeSession;
        if (session == null) {
            return;
        }
        var sessionId = session.optString("session_id", "");

        // Flushing first writes pending changes into active.json before TrailStore renames that
        // file into the queue under the captured session id.
        flush();
        trailStore.moveActiveToQueue(sessionId);
        activeSession = null;
        lastActivityTime = -1;
        if (listener != null) {
            listener.onSessionEnd();
        }

        startSession(newEntitlement);
    }

    private void scheduleFlush() {
        flushPending = true;
        if (flushTask != null) {
            return;
        }
        // Calls within one retryDelayMillis window share this single task, so the session is
        // written at most once per window.
        flushTask = scheduler.schedule(() -> {
            // The reference is cleared before flushing, so the cancelFlush inside flush does not
            // cancel the task that is currently running.
            flushTask = null;
            flush();
        }, config.retryDelayMillis, TimeUnit.MILLISECONDS);
    }

    private void cancelFlush() {
        Future task = flushTask;
        if (task != null) {
            // Passing false lets a flush that is already running finish instead of interrupting
            // it.
            task.cancel(false);
            flushTask = null;
        }
    }
}
