/*
 * Chains an SDK callback in front of whatever uncaught-exception handler existed when the wrapper
 * was built.
 */
package p.haeg.mediation

/**
 * The process's uncaught-exception handler while the SDK runs: it hands the exception to the
 * callback, then to the handler that was installed before it, so the app's own handling (and the
 * crash) goes on as before.
 */
internal class ExceptionHandlerWrapper(private val callback: Callback) : Thread.UncaughtExceptionHandler {

    /**
     * Captured once at construction, so a handler installed afterwards is not chained.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // A failing callback is logged and swallowed, so the previous handler is still reached.
        try {
            callback.onError(throwable)
        } catch (e: Throwable) {
            ErrorLogger.logError(e)
        }
        previous?.uncaughtException(thread, throwable)
    }

    interface Callback {
        /** The SDK has started; what an earlier crash left can be sent now. */
        fun onComplete()

        fun onError(error: Throwable)
    }
}
