/*
 * Produces a worker as a ListenableFuture from a context, a UUID workerClassName and
 * WorkerParameters.
 */
package work;

import android.content.Context;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkerFactory {
    ListenableFuture createWorker(Context context, UUID workerClassName, WorkerParameters workerParameters);
}
