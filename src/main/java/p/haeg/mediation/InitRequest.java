/*
 * Builds the SDK init call as a POST whose body is taken from the payload once, when the request
 * is constructed. The outcome goes to the optional callback. On success it gets SUCCESS with the
 * request id and parsed response; on failure, an error event is reported first and the callback
 * gets FAILURE with nulls.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class InitRequest extends PendingTask<InitResponse> {

    public final JSONObject requestBody;

    public InitRequest(AdRequestPayload payload, Class<InitResponse> responseClass, ReportCallback<InitResponse> callback) {
        super(payload, responseClass, callback);
        this.requestBody = payload.buildRequest();
    }

    @Override
    public HttpRequest<InitResponse> createRequest() {
        // The configured base starts with "//", so the "https:" prefix makes it an absolute URL;
        // base and endpoint are joined with no separator added.
        return new HttpRequest<>(HttpMethod.POST, "https:" +
                AdSdkManager.getString("apiUrl", "//gw.adverify.example/api/") +
                AdSdkManager.getString("initEndpoint", "init"), requestBody, new AdEventCallback<InitResponse>() {
            @Override
            public void onFailure(String requestId, int code, String message) {
                EventReporter.sendEvent(ErrorType.REQUEST_FAILED, "Impression Failed,  Session duration in seconds: " + SdkSession.INSTANCE.getSessionDurationSeconds() + " Code: " + code + " Message: " + message, new AdRequestPayload(payload, payload.getImpressionId()));
                if (callback != null) {
                    callback.onResult(LoadResult.FAILURE, null, null);
                }
            }

            @Override
            public void onSuccess(String requestId, String testId, InitResponse object) {
                if (callback != null) {
                    callback.onResult(LoadResult.SUCCESS, requestId, object);
                }
            }
        });
    }

    @Override
    public Class<InitResponse> getResponseClass() {
        return InitResponse.class;
    }

    @Override
    public boolean allowsRetry() {
        // A failed init is reported once and is not sent again.
        return false;
    }
}
