package p.haeg.mediation;

/**
 * Posts how long a full-screen ad stayed before it was force-closed (the time-limit event).
 */
public class LoadTimeReport extends PendingTask<ReportResponse> {

    public final long timeFromLoad;

    public LoadTimeReport(long timeFromLoad, AdRequestPayload adRequestPayload) {
        super(adRequestPayload, ReportResponse.class, null);
        this.timeFromLoad = timeFromLoad;
    }

    @Override
    public HttpRequest<ReportResponse> createRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.reports.example/api/")
                        + AdSdkManager.getString("reportEndpoint", "report"),
                payload.buildTimeLimitEvent(timeFromLoad),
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
