package trail;

import app.trail.AppSetIdProvider;
import app.trail.DeviceCategoryProvider;
import app.trail.InstallationIdProvider;
import app.trail.LifecycleListener;
import app.trail.OptOutPreferences;
import app.trail.SessionManager;
import app.trail.TrailStore;
import app.trail.UploadScheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Entry point of the analytics SDK.
 */
public final class TrailSdk {

    /**
     * Null until getOrCreate succeeds, and null again once the registered instance shuts down.
     */
    private static final AtomicReference<TrailSdk> instance = new AtomicReference<>();

    /**
     * Fallback for get(). All its fields are null, so every public method must return before
     * touching them when this is the receiver.
     */
    private static final TrailSdk noOpInstance = new TrailSdk();

    /**
     * Creates the SDK instance if it does not yet exist; returns the existing one on subsequent calls.
     */
    public static synchronized TrailSdk getOrCreate(Context context,
                                       TrailConfig config) {
        var existing = instance.get();
        if (existing != null) {
            return existing;
        }
        // Callers are serialized, so two racing callers do not each build one (with its startup
        // task already queued): the second finds the first's instance.
        var sdk = create(context.getApplicationContext(), config);
        if (!instance.compareAndSet(null, sdk)) {
            sdk.shutdown(); // another instance was created concurrently
            return instance.get();
        }
        return sdk;
    }

    /**
     * Returns the SDK instance, or a no-op instance if it has not been created yet.
     */
    public static TrailSdk get() {
        var sdk = instance.get();
        return sdk != null ? sdk : noOpInstance;
    }

    /**
     * Builds the SDK components and schedules the startup work on the I/O executor.
     */
    private static TrailSdk create(Context context, TrailConfig config) {
        var ioExecutor = newDaemonExecutor("trail-io");
        var uploadExecutor = newDaemonExecutor("trail-upload");
        var store = new TrailStore(context, config.errorHandler);
        var installIdProvider = new InstallationIdProvider(context, config.errorHandler);
        var appSetIdProvider = new AppSetIdProvider(context, config.errorHandler);
        var deviceCategoryProvider = new DeviceCategoryProvider(context);
        var optOutChecker = new OptOutPreferences(context);
        // The opt-out preference is read once, at creation.
        var disabled = optOutChecker.isOptedOut();
        var uploadScheduler = new UploadScheduler(config, store, appSetIdProvider, uploadExecutor);
        var sessionManager = new SessionManager(config, store, installIdProvider, deviceCategoryProvider, ioExecutor, uploadScheduler::scheduleUpload);

        // The I/O executor is single-threaded and runs tasks in submission order. This startup
        // work therefore runs before any event tracked after getOrCreate returns.
        ioExecutor.execute(() -> {
            if (disabled) {
                store.clearAll();
            } else {
                sessionManager.restartSession();
                sessionManager.addEvent("app_open");
                uploadScheduler.start();
                uploadScheduler.scheduleUpload();
            }
        });
        return new TrailSdk(sessionManager, uploadScheduler, store, optOutChecker, ioExecutor, uploadExecutor, disabled);
    }

    private final SessionManager sessionManager;
    private final UploadScheduler uploadScheduler;
    private final TrailStore store;
    private final OptOutPreferences optOutChecker;
    private final ScheduledExecutorService ioExecutor;
    private final ScheduledExecutorService uploadExecutor;
    private final LifecycleListener lifecycleListener;
    private final Handler mainHandler;
    /**
     * Read from caller threads and from tasks on the I/O thread.
     */
    private volatile boolean disabled;

    private TrailSdk(SessionManager sessionManager, UploadScheduler uploadScheduler, TrailStore store,
                     OptOutPreferences optOutChecker, ScheduledExecutorService ioExecutor,
                     ScheduledExecutorService uploadExecutor, boolean disabled) {
        this.sessionManager = sessionManager;
        this.uploadScheduler = uploadScheduler;
        this.store = store;
        this.optOutChecker = optOutChecker;
        this.ioExecutor = ioExecutor;
        this.uploadExecutor = uploadExecutor;
        this.disabled = disabled;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.lifecycleListener = new LifecycleListener(this::onForegroundChanged);
        // Lifecycle observers must be added on the main thread, so registration is posted there.
        mainHandler.post(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener));
    }

    /*
     * Null for no-op instance
     */
    private TrailSdk() {
        this.sessionManager = null;
        this.uploadScheduler = null;
        this.store = null;
        this.optOutChecker = null;
        // When set (non-null), this executor must be shut down at some point. See shutdown()
        this.ioExecutor = null;
        this.uploadExecutor = null;
        this.lifecycleListener = null;
        this.mainHandler = null;
        this.disabled = false;
    }

    /**
     * Records a foreground or background event when the foreground state changes. After shutdown,
     * until the posted observer removal runs, changes are ignored.
     */
    private void onForegroundChanged(boolean foreground) {
        if (ioExecutor.isShutdown()) return;
        ioExecutor.execute(() -> {
            // The foreground state is passed on even when disabled. Only the event itself is
            // suppressed.
            if (!sessionManager.setForeground(foreground)) {
                return;
            }
            if (disabled) {
                return;
            }
            sessionManager.addEvent(foreground ? "app_foregrounded" : "app_backgrounded");
        });
    }

    /**
     * Daemon threads do not keep the process's JVM alive. Priority is one below normal.
     */
    private static ScheduledExecutorService newDaemonExecutor(String threadName) {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            var thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        });
    }

    /**
     * Adds {@code millis} to the counter for {@code key}; empty keys and non-positive values are ignored.
     */
    public void trackTiming(String key, long millis) {
        if (this == noOpInstance) return;
        if (disabled) return;
        // A null key throws NullPointerException on the caller's thread before anything is queued.
        if (key.isEmpty() || millis <= 0L) return;
        ioExecutor.execute(() -> sessionManager.addCounter(key, millis));
    }

    /**
     * Shuts down the SDK: stops lifecycle callbacks, flushes buffered data and shuts down the
     * executors, waiting up to five seconds for each. Safe on the {@link #get()} no-op instance.
     */
    public void shutdown() {
        if (this == noOpInstance) {
            return;
        }
        // Clears the global slot only if it still holds this instance. A losing concurrent
        // instance therefore leaves the winner registered.
        instance.compareAndSet(this, null);
        mainHandler.post(() -> ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleListener));
        // The flush is queued before ioExecutor.shutdown(), so it still runs. Tasks submitted
        // after shutdown are rejected.
        ioExecutor.execute(sessionManager::flush);
        uploadScheduler.shutdown();
        ioExecutor.shutdown();
        uploadExecutor.shutdown();
        try {
            // The waits run one after another, so shutdown can block the caller for up to ten
            // seconds in total.
            ioExecutor.awaitTermination(5, TimeUnit.SECONDS);
            uploadExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag for the caller. Any remaining wait is skipped.
            Thread.currentThread().interrupt();
        }
    }

    public void trackEvent(String name) {
        if (this == noOpInstance) return;
        if (disabled) return;
        // A null name throws NullPointerException. Empty names are dropped without notice.
        if (name.isEmpty()) return;
        ioExecutor.execute(() -> sessionManager.addEvent(name));
    }

    /**
     * Records the user's license state.
     */
    public void setLicenseType(LicenseType licenseType) {
        if (this == noOpInstance) return;
        if (disabled) return;
        // The value is passed as given; null is not rejected here.
        ioExecutor.execute(() -> sessionManager.setEntitlement(licenseType));
    }
}
