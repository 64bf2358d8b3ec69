/*
 * Runs a task once. execute calls onPreExecute on the calling thread and hands doInBackground to a
 * shared pool of daemon worker threads. It then posts back to the main looper, which marks the
 * task FINISHED and calls onPostExecute unless cancel was called meanwhile. status only moves from
 * PENDING to RUNNING to FINISHED.
 */
package lib.common.async.task.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute runs where execute is called, doInBackground on a worker
 * thread, then onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService worker = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        // A second execute throws, whatever state the first run reached.
        if (status != Status.PENDING) {
            throw new IllegalStateException("A task runs once");
        }
        status = Status.RUNNING;
        onPreExecute();
        Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            // If doInBackground throws, nothing is posted: status stays RUNNING and onPostExecute
            // never runs.
            Result result = doInBackground(params);
            main.post(() -> {
                status = Status.FINISHED;
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Only sets the flag: doInBackground still runs to its end, and only onPostExecute is
        // skipped. Returns true unless the task has already finished.
        cancelled = true;
        return status != Status.FINISHED;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final Status getStatus() {
        return status;
    }
}
