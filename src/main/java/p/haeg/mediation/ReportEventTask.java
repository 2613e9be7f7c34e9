/*
 * Turns one report event into a POST request. createRequest builds the endpoint from two SDK
 * settings, takes the body from the subclass's buildEvent, and maps the HTTP outcome onto the
 * inherited callback. buildEvent is called on each createRequest, so the body reflects the payload
 * at that moment.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Posts one event of a watched ad to the report endpoint; the subclass builds the event body from
 * the payload.
 */
public abstract class ReportEventTask extends PendingTask<ReportResponse> {

    protected ReportEventTask(AdRequestPayload adRequestPayload) {
        super(adRequestPayload, ReportResponse.class, null);
    }

    protected abstract JSONObject buildEvent();

    @Override
    public HttpRequest<ReportResponse> createRequest() {
        // The URL is "https:" followed by the apiUrl and reportEndpoint settings, each with a
        // default, so apiUrl must begin with "//".
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.reports.example/api/")
                        + AdSdkManager.getString("reportEndpoint", "report"),
                buildEvent(),
                new AdEventCallback<ReportResponse>() {
                    @Override
                    public void onSuccess(String rawResponse, String url, ReportResponse response) {
                        if (callback != null) {
                            callback.onResult(LoadResult.SUCCESS, rawResponse, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int responseCode, String errorMessage) {
                        if (callback != null) {
                            // A failure passes only FAILURE; the response code and error message
                            // are not forwarded.
                            callback.onResult(LoadResult.FAILURE, null, null);
                        }
                    }
                });
    }
}
