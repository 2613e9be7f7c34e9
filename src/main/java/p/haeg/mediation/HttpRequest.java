/*
 * Describes one outgoing HTTP request: its method, URL, optional JSON body, result callback,
 * headers and retry flag. The constructors install default form-encoded and gzip headers, which
 * addHeaders can extend or override. equals and hashCode cover the mutable headers, body and
 * callback, so two requests are equal only while all five parts match.
 */
package p.haeg.mediation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T> {

    public final HttpMethod method;
    public final String url;
    public Map<String, String> headers;
    public JSONObject body;
    public AdEventCallback<T> callback;
    /**
     * Reset to true by initHeaders and changed only through addHeaders.
     */
    public boolean shouldRetry = true;

    public HttpRequest(final HttpMethod method, final String url, final JSONObject body, AdEventCallback<T> callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
        initHeaders();
    }

    public HttpRequest(final HttpMethod method, final String url, AdEventCallback<T> callback) {
        this(method, url, null, callback);
    }

    public AdEventCallback<T> getListener() {
        return callback;
    }

    public void addHeaders(final Map<String, String> headers, final boolean shouldRetry) {
        // Keys already present, such as the two defaults, are overwritten. The retry flag is
        // replaced on every call, not only when headers change.
        this.headers.putAll(headers);
        this.shouldRetry = shouldRetry;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getMethodName() {
        return method.toString();
    }

    public String getBodyString() {
        // Null when the request was built without a body.
        return body != null ? body.toString() : null;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final HttpRequest<?> that = (HttpRequest<?>) obj;
        return method == that.method &&
                Objects.equals(url, that.url) &&
                Objects.equals(headers, that.headers) &&
                Objects.equals(body, that.body) &&
                Objects.equals(callback, that.callback);
    }

    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        // Encodes the JSON body as a query string through JsonUtils, matching the default
        // form-encoded content type.
        return JsonUtils.toQueryString(body);
    }

    public String getUrl() {
        return url;
    }

    public boolean isRetry() {
        return shouldRetry;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares. Changing the headers or callback after
        // the request is put in a hash set or map changes its hash.
        return Objects.hash(method, url, headers, body, callback);
    }

    public void clearListener() {
        // Dropping the callback also changes the results of equals and hashCode.
        this.callback = null;
    }

    public final void initHeaders() {
        // Replaces any earlier map, so headers added before a call to this method are lost.
        headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Content-Encoding", "gzip");
        shouldRetry = true;
    }

}
