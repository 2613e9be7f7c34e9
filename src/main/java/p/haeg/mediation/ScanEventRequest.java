package p.haeg.mediation;

/**
 * Sends a POST request with an event payload to the configured event endpoint.
 */
public class ScanEventRequest extends PendingTask<ScanEventResponse> {

    /**
     * Constructs a new request with the given event payload and callback.
     *
     * @param event    The event data payload.
     * @param resClass The expected response class.
     * @param callback The callback to receive the backend response or failure.
     */
    public ScanEventRequest(AdRequestPayload event, Class<ScanEventResponse> resClass, ReportCallback<ScanEventResponse> callback) {
        super(event, resClass, callback);
    }

    /**
     * Builds an HTTP `POST` request to the configured API URL and event endpoint
     * and attaches the payload body.
     *
     * @return the request.
     */
    @Override
    public HttpRequest<ScanEventResponse> createRequest() {
        return new HttpRequest<>(HttpMethod.POST, "https:" + AdSdkManager.getString("apiUrl", "//gw.ad-scan.example/api/") + AdSdkManager.getString("evEndpoint", "event"), payload.buildEventJson(), new AdEventCallback<ScanEventResponse>() {

            /**
             * Called when the backend response is received and parsed.
             */
            @Override
            public void onSuccess(String reqUrl, String jsonResponse, ScanEventResponse response) {
                // The callback field is read when the response arrives and may be null.
                ReportCallback<ScanEventResponse> callback = ScanEventRequest.this.callback;
                if (callback != null) {
                    callback.onResult(LoadResult.SUCCESS, reqUrl, response);
                }
            }

            /**
             * Called when the request fails.
             */
            @Override
            public void onFailure(String reqUrl, int code, String message) {
                ReportCallback<ScanEventResponse> callback = ScanEventRequest.this.callback;
                if (callback != null) {
                    // Failure drops the code and message, and the callback gets a null url and
                    // response.
                    callback.onResult(LoadResult.FAILURE, null, null);
                }
            }
        });
    }

    /**
     * @return `true` for this request.
     */
    @Override
    public boolean requiresHttps() {
        return true;
    }

    @Override
    public Class<ScanEventResponse> getResponseClass() {
        return ScanEventResponse.class;
    }
}
