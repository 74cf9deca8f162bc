/*
 * Bridges an AndroidX lifecycle to a single ForegroundListener callback, so that other code learns
 * when the observed owner enters or leaves the started state.
 */
package app.trail;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Forwards lifecycle callbacks as a foreground flag: onStart reports true and onStop reports false.
 */
public final class LifecycleListener implements DefaultLifecycleObserver {

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }

    /**
     * Dereferenced without a null check in both callbacks, so it must be non-null.
     */
    private final ForegroundListener listener;

    public LifecycleListener(ForegroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        listener.onForegroundChanged(true);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        listener.onForegroundChanged(false);
    }
}
