/*
 * Only Exception and OutOfMemoryError are caught; any other Error, such as StackOverflowError,
 * still leaves run().
 */
package p.haeg.mediation;

/**
 * Runs a runnable and reports what it throws, so a failure never reaches the thread's owner.
 */
public class RunnableWrapper implements Runnable {

    public final Runnable runnable;

    public RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // A null runnable ends in a NullPointerException, which is caught and reported like any
        // other exception.
        try {
            runnable.run();
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.logError(e);
            EventReporter.reportException(e);
        }
    }
}
