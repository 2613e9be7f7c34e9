package p.haeg.mediation;

/**
 * Posts the player state the wrapper script reported for a watched ad (the autoplay event).
 */
public class AdSessionReport extends PendingTask<ReportResponse> {

    public AdSessionReport(AdRequestPayload adRequestPayload) {
        super(adRequestPayload, ReportResponse.class, null);
    }

    @Override
    public HttpRequest<ReportResponse> createRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.reports.example/api/")
                        + AdSdkManager.getString("reportEndpoint", "report"),
                payload.buildAutoplayEvent(),
                new AdEventCallback<ReportResponse>() {
                    @Override
                    public void onSuccess(String url, String data, ReportResponse response) {
                        if (callback != null) {
                            callback.onResult(LoadResult.SUCCESS, url, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int responseCode, String errorMessage) {
                        if (callback != null) {
                            callback.onResult(LoadResult.FAILURE, null, null);
                        }
                    }
                });
    }
}
