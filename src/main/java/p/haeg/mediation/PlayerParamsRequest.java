package p.haeg.mediation;

/**
 * Posts the parameters read from an unmuted ad player (the autoplay event, with the video URL).
 */
public class PlayerParamsRequest extends PendingTask<ReportResponse> {

    public PlayerParamsRequest(AdRequestPayload adRequestPayload) {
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
