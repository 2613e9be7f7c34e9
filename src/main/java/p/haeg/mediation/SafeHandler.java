/*
 * Wraps Android's Handler so that exceptions and OutOfMemoryError thrown while sending,
 * dispatching or handling a message are reported through EventReporter. The Looper is chosen once,
 * in the constructor.
 */
package p.haeg.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that reports exceptions and out-of-memory errors instead of letting them crash the host app.
 */
public class SafeHandler extends Handler {

    public SafeHandler(ThreadType threadType) {
        // Any type other than MAIN binds to the calling thread's Looper, which Android's
        // myLooper() gives as null on a thread that has none.
        super(threadType == ThreadType.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            // Under the "saved_exception" key, EventReporter stores the trace before sending it,
            // so the report survives if the process dies before the send succeeds.
            EventReporter.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            EventReporter.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            EventReporter.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        // false tells the caller the message was not queued, matching what Handler returns on
        // failure.
        return false;
    }
}
