/*
 * getInstance creates the single executor lazily. Both execute overloads hand their task to
 * executeInBackground with the background thread type and differ only in whether a callback is
 * passed.
 */
package p.haeg.mediation;

/**
 * The SDK's shared TaskScheduler2: one thread pool, one scheduler and the main and worker
 * handlers for all background work.
 */
public class TaskExecutor extends TaskScheduler2 {

    private static volatile TaskExecutor instance;

    /**
     * Built on first use; its threads start then.
     */
    public static TaskExecutor getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance is built, and
        // the inner one stops a thread that waited on the lock from building a second one.
        // volatile makes the finished object visible to all threads.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task on the thread pool; what it throws is reported.
     */
    public <R> void execute(CancelableTask<R> task) {
        executeInBackground(task, null, ThreadType.BACKGROUND);
    }

    /**
     * Runs the task on the thread pool and hands its result (null if it failed) to the callback
     * on the worker thread.
     */
    public <R> void execute(CancelableTask<R> task, ValueCallback2<R> callback) {
        executeInBackground(task, callback, ThreadType.BACKGROUND);
    }
}
