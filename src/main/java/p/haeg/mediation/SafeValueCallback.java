/*
 * Forwards one WebView value to a delegate and drops the delegate in finally, so only the first
 * onReceiveValue reaches it and later calls do nothing. Exceptions are logged and reported as
 * SDK_EXCEPTION, OutOfMemoryError is only logged, and neither propagates.
 */
package p.haeg.mediation;

import android.webkit.ValueCallback;

public class SafeValueCallback<T> implements ValueCallback<T> {
    public ValueCallback<T> delegate;

    public SafeValueCallback(ValueCallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceiveValue(T value) {
        try {
            if (this.delegate != null) {
                delegate.onReceiveValue(value);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
            EventReporter.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logException(e);
        } finally {
            this.delegate = null;
        }
    }
}
