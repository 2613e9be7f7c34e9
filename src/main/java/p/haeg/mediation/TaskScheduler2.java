package p.haeg.mediation;

import android.os.Looper;

import com.mibefen.sdk.engine.MibeFen;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages task scheduling and execution across different thread pools and the main thread.
 * <p>
 * This class provides utilities to:
 * <ul>
 *   <li>Execute tasks immediately in a thread pool</li>
 *   <li>Schedule tasks to run at a future time or with recurrence</li>
 *   <li>Switch execution context between main and background threads</li>
 * </ul>
 * </p>
 */
public class TaskScheduler2 {
    /**
     * Handler for executing tasks on the main thread.
     */
    public final SafeHandler mainHandler;

    /**
     * Background thread for handling tasks that should run on a dedicated looper thread.
     */
    public final Thread looperThread;

    /**
     * Handler for executing tasks on the background looper thread.
     */
    public SafeHandler workerHandler;

    /**
     * Thread pool for executing tasks asynchronously.
     */
    public final ThreadPoolExecutor executor;

    /**
     * Scheduler for executing tasks after delays.
     */
    public final ScheduledExecutorService scheduler;

    /**
     * Creates a new TaskScheduler2 with default configuration.
     * <p>
     * Initializes:
     * <ul>
     *   <li>Main thread handler for UI operations</li>
     *   <li>Background looper thread for queue-based processing</li>
     *   <li>Thread pool executor with default size</li>
     *   <li>Scheduled executor for future task execution</li>
     * </ul>
     * </p>
     * <p>
     * Automatically starts the looper thread if it's not already running.
     * </p>
     */
    public TaskScheduler2() {
        // Default: 10 core threads, up to 20, 1-second idle timeout, 10 scheduled threads. With an
        // unbounded LinkedBlockingQueue, more than 10 threads are never started, so 20 is not
        // reached.
        this(10, 20, true, 10);
    }

    public TaskScheduler2(int corePoolSize, int maximumPoolSize, boolean allowCoreThreadTimeOut, int scheduledPoolSize) {
        this.mainHandler = new SafeHandler(ThreadType.MAIN);
        // workerHandler is set inside the thread after Looper.prepare(), so it stays null briefly
        // after construction; deliverResult falls back to main then.
        this.looperThread = new Thread(new RunnableWrapper(() -> {
            Looper.prepare();
            if (Looper.myLooper() != null) {
                workerHandler = new SafeHandler(ThreadType.BACKGROUND);
                Looper.loop();
            }
        }));
        this.executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                allowCoreThreadTimeOut ? 1L : 0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
        this.scheduler = Executors.newScheduledThreadPool(scheduledPoolSize);

        if (!looperThread.isAlive()) {
            looperThread.start();
        }
    }
    /**
     * Executes a task and passes its result to the callback.
     * <p>
     * This internal utility method:
     * <ul>
     *   <li>Executes the provided callable</li>
     *   <li>Routes the result to the callback if present</li>
     *   <li>Logs exceptions and out-of-memory errors</li>
     *   <li>Always releases the task afterwards</li>
     * </ul>
     * </p>
     *
     * @param fn       The task to execute
     * @param callback Optional callback for the result
     * @param <R>      The type of result returned by the task
     * @return The result of the task execution, or null if an out-of-memory error occurred
     * @throws Exception If the task or the callback throws; it is logged and rethrown
     */
    public static <R> R callAndFinish(CancelableTask<R> fn, ValueCallback2<R> callback) throws Exception {
        try {

            R result = fn.call();
            if (callback != null) {
                callback.onValue(result);
            }
            return result;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            // Exceptions are logged and rethrown. OutOfMemoryError is logged and gives null;
            // release() runs in every case.
            throw e; // Defer handling to the caller
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(e);
        } finally {
            fn.cancel();
        }
        return null;
    }



    public <R> ScheduledFuture<?> schedule(
            CancelableTask<R> fn,
            ValueCallback2<R> callback,
            long delay,
            TimeUnit timeUnit,
            ThreadType threadType
    ) {
        // Errors are reported and logged, and the callback still gets null, so it always runs
        // once.
        return scheduler.schedule(() -> {
            R result = null;
            try {
                result = fn.call();
            } catch (Exception exception) {
                EventReporter.reportException(
                        exception,
                        "saved_exception",
                        ErrorType.SDK_EXCEPTION,
                        "exception", null
                );
                ErrorLogger.logException(exception);
            } catch (OutOfMemoryError e) {
                ErrorLogger.logError(e);
            }
            deliverResult(callback, result, threadType);
        }, delay, timeUnit);
    }
    /**
     * Posts a runnable to be executed on the main thread.
     *
     * @param runnable The task to execute on the main thread
     */
    public void post(Runnable runnable) {
            mainHandler.post(runnable);
    }

    /**
     * Posts a runnable to be executed on the main thread after a delay.
     *
     * @param runnable The task to execute on the main thread
     * @param delay The delay in milliseconds before execution
     */
    public void postDelayed(Runnable runnable, long delay) {

        mainHandler.postDelayed(runnable, delay);
        }

    /**
     * Schedules a task to be executed after a delay, optionally rescheduling it after each run.
     *
     * @param fn The task to execute
     * @param callback Callback to receive the result (including null if exception/OOM occurs)
     * @param delay The delay before each execution
     * @param timeUnit The time unit for the delay
     * @param repeating Whether the task should repeat after initial execution
     * @param threadType Whether the callback should be invoked on main or background thread; repeats use the background thread
     * @param <R> The result type of the task
     */
    public <R> void scheduleRepeating(CancelableTask<R> fn, ValueCallback2<R> callback, long delay, TimeUnit timeUnit, boolean repeating, ThreadType threadType) {
        try {
            scheduler.schedule(() -> {
                R result = null;
                try {
                    result = fn.call();
                } catch (Exception |OutOfMemoryError exception) {
                    EventReporter.reportException(
                            exception,
                            "saved_exception",
                            ErrorType.SDK_EXCEPTION,
                            "exception", null
                    );
                    ErrorLogger.logError(exception);
                }

                deliverResult(callback, result, threadType);

                if (repeating) {
                    // After the first run, each rescheduled run delivers on BACKGROUND, whatever
                    // threadType was passed at first. Each run is scheduled only after the
                    // previous one finishes, so runs never overlap.
                    scheduleRepeating(fn, callback, delay, timeUnit, true, ThreadType.BACKGROUND);
                }
            }, delay, timeUnit);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
            EventReporter.reportException(
                    exception,
                    "saved_exception",
                    ErrorType.SDK_EXCEPTION,
                    "exception", null
            );
        }
    }


    /**
     * Executes a task in the thread pool and delivers the result to the callback.
     * <p>
     * This method:
     * <ul>
     *   <li>Submits the task to the thread pool for background execution</li>
     *   <li>Reports errors and delivers null in that case</li>
     *   <li>Routes the result to the callback</li>
     * </ul>
     * </p>
     *
     * @param fn              The task to execute
     * @param callback  Optional callback for the result
     * @param <R>             The result type of the task
     */
    public <R> void executeInBackground(CancelableTask<R> fn, ValueCallback2<R> callback, ThreadType threadType) {
        executor.execute(() -> {
            R result = null; // Default to null in case of error
            try {
                // callAndFinish releases fn and rethrows exceptions; they are reported here, so
                // the callback gets null instead.
                result = callAndFinish(fn, null);
            } catch (Exception | OutOfMemoryError exception) {
                EventReporter.reportException(
                        exception,
                        "saved_exception",
                        ErrorType.SDK_EXCEPTION,
                        "exception", null
                );
            }
            deliverResult(callback, result, threadType);
        });
    }

    /**
     * Delivers the result to the callback on the thread selected by the thread type.
     * <p>
     * Falls back to the main thread when the background looper is not ready yet.
     * </p>
     *
     * @param callback       Optional callback for the result
     * @param result         Result of the task
     * @param threadType     Designated thread for this task
     * @param <R>            Type of the result
     */

    public final <R> void deliverResult(
            ValueCallback2<R> callback,
            R result,
            ThreadType threadType
    ) {
        // A null callback means fire-and-forget; the result is dropped.
        if (callback == null) return;

        switch (threadType) {
            case MAIN -> mainHandler.post(() -> callback.onValue(result));
            case BACKGROUND -> {
                if (workerHandler != null) {
                    workerHandler.post(() -> {
                        callback.onValue(result);
                    });
                } else {
                    // The background looper is not ready yet, so the callback runs on main; the
                    // event records this along with whether init is done and how long the session
                    // has run.
                    mainHandler.post(() -> {
                        callback.onValue(result);
                    });
                    EventReporter.sendEvent(
                            ErrorType.MAIN_THREAD,
                            "Running on Main Thread. Is Init Done? " + MibeFen.isInitialized() +
                                    " Session duration in seconds: " + SdkSession.INSTANCE.getSessionDurationSeconds()
                    );
                }
            }

        }
    }




    /**
     * Executes a task on the main thread and delivers its result.
     * <p>
     * This method:
     * <ul>
     *   <li>Posts the task to the main thread handler</li>
     *   <li>Executes the task</li>
     *   <li>Releases resources after execution</li>
     *   <li>Handles any exceptions or errors that occur</li>
     * </ul>
     * </p>
     *
     * @param fn              The task to execute
     * @param callback   Callback for the result (null if the task failed)
     * @param <R>             The result type of the task
     */
    public <R> void executeOnMainThread(CancelableTask<R> fn, ValueCallback2<R> callback, ThreadType threadType) {
            // fn runs on the main thread and is released there; with BACKGROUND the callback is
            // then posted again to the worker looper.
            mainHandler.post(() -> {
                R result = null;
                try {
                    result = fn.call(); // Always execute the task
                } catch (Exception | OutOfMemoryError exception) {
                    ErrorLogger.logError(exception);
                    EventReporter.reportException(
                            exception,
                            "saved_exception",
                            ErrorType.SDK_EXCEPTION,
                            "exception", null
                    );
                } finally {
                    fn.cancel(); // Ensure resources are always released
                }

                // Deliver the result to the callback after task completion
                deliverResult(callback, result, threadType);
            });
        }

}
