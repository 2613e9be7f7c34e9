/*
 * Wraps the outcome of one backend request so that it can be handed to a callback later. The
 * constructor keeps the code and text and parses the text with Gson for a 200 only. notifyListener
 * then delivers success or failure once.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * One answer of the backend: its status code, its text and, for a 200 with a response class, the
 * text parsed into that class.
 */
public class HttpResponse<T> {

    public final int code;
    public final String body;
    public final T result;
    public AdEventCallback<T> listener;

    /**
     * The request's URL, set by TaskScheduler before it tells the listener; null until then.
     */
    public String url;

    public HttpResponse(int code, String body, Class<T> responseType, AdEventCallback<T> listener) {
        this.code = code;
        this.body = body;
        this.listener = listener;
        // Parsing happens once here, so result stays null for every other code even when the body
        // is valid JSON.
        this.result = isSuccessful() ? parse(body, responseType) : null;
    }

    /**
     * Null when there is no class or no text, or when the text does not parse.
     */
    public static <T> T parse(String body, Class<T> responseType) {
        if (responseType == null || TextUtils.isEmpty(body)) return null;
        try {
            // A body that does not fit the class throws JsonParseException, which is logged and
            // turned into a null result.
            return new Gson().fromJson(body, responseType);
        } catch (JsonParseException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * Only HTTP 200 counts as success.
     */
    public boolean isSuccessful() {
        return code == 200;
    }

    /**
     * True for a server error, which may pass when the request is sent again.
     */
    public boolean shouldRetry() {
        return code >= 500;
    }

    /**
     * Tells the listener once: a success gets the text and the parsed result, a failure the code
     * and the text.
     */
    public void notifyListener() {
        AdEventCallback<T> target;
        // The listener is taken and cleared under the lock, so concurrent calls notify it only
        // once. The callback itself runs outside the lock.
        synchronized (this) {
            target = listener;
            listener = null;
        }
        if (target == null) return;
        if (isSuccessful()) {
            // A 200 with an empty or unparsable body still counts as success, with a null result.
            target.onSuccess(body, url, result);
        } else {
            target.onFailure(url, code, body);
        }
    }
}
