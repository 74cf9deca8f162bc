package release;

import android.os.Handler;
import android.os.Looper;

import tuner.audio.TonePlayer;

/**
 * Runs TonePlayer's tasks on the main looper. Each post replaces the same task still pending, so
 * posting the release and then re-arming it leaves only the delayed one.
 */
public class ReleaseTask implements TonePlayer.Scheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }
}
