/*
 * Works like the worker factory contract but takes input Data in place of WorkerParameters, and
 * returns the worker as a ListenableFuture.
 */
package work;

import android.content.Context;

import androidx.work.Data;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkerFactoryWithParams {
    ListenableFuture createWorker(Context appContext, UUID workerClassName, Data workerParameters);
}
