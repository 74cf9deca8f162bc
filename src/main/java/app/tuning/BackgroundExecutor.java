/*
 * Runs each Task or Converter on one background worker thread, then hands the result to the
 * callback through the injected scheduler instead of calling it from the worker. Submitted work
 * runs one item at a time, in submission order.
 */
package app.tuning;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor implements AsyncExecutor {

    public interface RunnableScheduler {
        void post(Runnable runnable);
    }

    private final RunnableScheduler scheduler;
    private final ThreadPoolExecutor executor;

    public BackgroundExecutor(RunnableScheduler scheduler) {
        // Core and maximum pool size are both one and the queue is unbounded, so submissions queue
        // up behind the running item and are not rejected for capacity. The keep-alive only
        // affects threads above the core size, so the single core thread stays.
        this.executor = new ThreadPoolExecutor(
                1, 1,
                30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );

        this.scheduler = scheduler;
    }

    private void runTransform(Converter converter, Object input, ResultCallback callback) {
        Object result = converter.convert(input);

        // A null callback means the result is computed and dropped. If convert throws, nothing is
        // posted at all.
        if (callback != null) {
            scheduler.post(() -> callback.onSuccess(result));
        }
    }

    private void runTask(Task task, ResultCallback callback) {
        Object result = task.run();

        if (callback != null) {
            scheduler.post(() -> callback.onSuccess(result));
        }
    }

    @Override
    public void execute(Task task, ResultCallback callback) {
        executor.execute(() -> runTask(task, callback));
    }

    @Override
    public void executeConverted(Converter converter, Object input, ResultCallback callback) {
        executor.execute(() -> runTransform(converter, input, callback));
    }

}
