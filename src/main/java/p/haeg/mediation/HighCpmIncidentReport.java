package p.haeg.mediation;

/**
 * Posts a high-CPM incident: a full-screen ad whose revenue spared it the time limit.
 */
public class HighCpmIncidentReport extends PendingTask<ReportResponse> {

    public final RevenueTracker.HighCpmIncidentInfo incidentInfo;

    public HighCpmIncidentReport(RevenueTracker.HighCpmIncidentInfo incidentInfo, AdRequestPayload adRequestPayload) {
        super(adRequestPayload, ReportResponse.class, null);
        this.incidentInfo = incidentInfo;
    }

    @Override
    public HttpRequest<ReportResponse> createRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.reports.example/api/")
                        + AdSdkManager.getString("reportEndpoint", "report"),
                payload.buildHighCpmEvent(incidentInfo),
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
