/*
 * Sends a report payload as an HTTP POST and passes the outcome to the callback. Its responses are
 * marked as not cacheable.
 */
package p.haeg.mediation;

public class ReportTask extends PendingTask<ReportResponse> {

    public ReportTask(AdRequestPayload adRequest, Class<ReportResponse> customResponseClass, ReportCallback<ReportResponse> callback) {
        super(adRequest, customResponseClass, callback);
    }

    @Override
    public HttpRequest<ReportResponse> createRequest() {
        // The URL joins "https:" with the configured API base and the debug endpoint name, each
        // read with a built-in default.
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.adservice.example/api/") +
                        AdSdkManager.getString("dbgEndpoint", "debug"),
                payload.buildEventJson(),
                new AdEventCallback<ReportResponse>() {
                    @Override
                    public void onFailure(String url, int responseCode, String errorMessage) {
                        // Read into a local variable and null-checked, so a task with no callback
                        // silently drops the result.
                        ReportCallback<ReportResponse> call = callback;
                        if (call != null) {
                            // The URL, response code and error message are not forwarded. The
                            // callback receives only FAILURE with nulls.
                            call.onResult(LoadResult.FAILURE, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(String url, String data, ReportResponse response) {
                        ReportCallback<ReportResponse> call = callback;
                        if (call != null) {
                            call.onResult(LoadResult.SUCCESS, url, response);
                        }
                    }
                }
        );
    }

    @Override
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
