/*
 * Builds the POST request that fetches the A/B test. The body is the payload's envelope, and
 * results go to the callback given at construction. Success passes the raw response through
 * unchanged. Failure is logged first and then passed on with the error code and message.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the session's envelope (API key, app, versions and the current test) for the A/B test. A
 * failure reaches the callback as FAILURE, so a stored test stays in use.
 */
public class AbTestingEndPoint extends ConfigLoader<Object> {

    public AbTestingEndPoint(AdRequestPayload params, Class<Object> classOfT, ReportCallback<Object> callback) {
        super(params, classOfT, callback);
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public HttpRequest<Object> createRequest() {
        // If building the envelope throws, the error is logged and the request still goes out with
        // a null body.
        JSONObject body = null;
        try {
            body = payload.buildDataEnvelope(false, false, false, "json", null);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.example/api/") +
                        AdSdkManager.getString("abtEndpoint", "abt"),
                body,
                new AdEventCallback<Object>() {
                    @Override
                    public void onFailure(String url, int errorCode, String message) {
                        // Logged under the "AB Test" label with a fixed event key before the
                        // callback runs.
                        logConfigFailure("AB Test", "ge_sdk_abt_exist", errorCode, message);
                        // The callback may be absent. Both paths check for it, so a request
                        // without a callback completes with no notice.
                        if (getCallback() != null) {
                            // The message text starts on a new line and carries the HTTP error
                            // code and the server's message.
                            getCallback().onResult(LoadResult.FAILURE, "\nError Code: " + errorCode + ", message: " + message, null);
                        }
                    }

                    @Override
                    public void onSuccess(String rawResponse, String url, Object response) {
                        // On success the raw response text is passed as the message argument, next
                        // to the parsed response.
                        if (getCallback() != null) {
                            getCallback().onResult(LoadResult.SUCCESS, rawResponse, response);
                        }
                    }
                });
    }
}
