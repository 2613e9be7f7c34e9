/*
 * Runs a Task inside call and always returns null. Any Exception or OutOfMemoryError is logged and
 * reported instead of thrown. cancel drops the task, so a later call does nothing.
 */
package p.haeg.mediation;

public class SafeCallable implements CancelableTask<Object> {

    public Task<Object> task;

    public SafeCallable(Task<Object> task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        this.task = null;
    }

    @Override
    public Object call() throws Exception {
        try {
            // Reads the field once, so a cancel between the null check and run cannot null it in
            // the middle of the call.
            Task<Object> currentTask = task;
            if (currentTask != null) {
                currentTask.run();
            }
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.logException(e);
            EventReporter.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        return null;
    }

    public interface Task<T> {
        void run();
    }
}
