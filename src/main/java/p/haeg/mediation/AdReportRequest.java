/*
 * Sends one ad report payload as a POST request and turns the HTTP result into a LoadResult for
 * the caller's callback. The three flags shape the JSON body that the payload builds, and they are
 * repeated in the failure event. A 413 reply sends a separate small debug report through
 * reportTooLarge instead. The request is never retried, because allowsRetry returns false.
 */
package p.haeg.mediation;

public class AdReportRequest extends PendingTask<ReportResponse> {

    public final boolean sampleFlag;
    public final boolean blockFlag;
    public final boolean htmlFlag;

    public AdReportRequest(boolean sampleFlag, boolean blockFlag, boolean htmlFlag, AdRequestPayload payload, Class<ReportResponse> responseType, ReportCallback<ReportResponse> callback) {
        super(payload, responseType, callback);
        this.sampleFlag = sampleFlag;
        this.blockFlag = blockFlag;
        this.htmlFlag = htmlFlag;
    }

    @Override
    public HttpRequest<ReportResponse> createRequest() {
        // The URL is "https:" followed by the configured base string and endpoint string, and each
        // falls back to its built-in default when nothing is configured.
        AdSdkManager hm = AdSdkManager.INSTANCE;
        return new HttpRequest<>(HttpMethod.POST, "https:"
                + hm.getString("apiUrl", "//gw.reports.example/api/")
                + hm.getString("reportEndpoint", "report"),
                payload.buildRequestJson(sampleFlag, blockFlag, htmlFlag), new AdEventCallback<ReportResponse>() {
            @Override
            public void onFailure(String requestedUrl, int errorCode, String errorMessage) {
                // 413: the report body was too large for the server
                if (errorCode == 413) {
                    AdReportRequest.this.reportTooLarge();
                } else {
                    // Any failure other than 413 is logged as REQUEST_FAILED with the flags,
                    // session length, code and message, attached to a copy of the payload that
                    // keeps the same impression id.
                    EventReporter.sendEvent(ErrorType.REQUEST_FAILED, "Report Failed, Is Sample: " + sampleFlag + " Is Block: " + blockFlag + " is Html Request: " + htmlFlag + " Session duration in seconds: " + SdkSession.INSTANCE.getSessionDurationSeconds() + " Code: " + errorCode + " Message: " + errorMessage, new AdRequestPayload(payload, payload.getImpressionId()));
                }
                // Runs after both failure branches, so the caller gets FAILURE even when the 413
                // debug report was sent; the url and data are null.
                if (callback != null) {
                    callback.onResult(LoadResult.FAILURE, null, null);
                }
            }

            @Override
            public void onSuccess(String requestedUrl, String responseJson, ReportResponse parsedData) {
                if (callback != null) {
                    callback.onResult(LoadResult.SUCCESS, requestedUrl, parsedData);
                }
            }
        });

    }

    /**
     * Does not resend the large body; it builds a new debug payload tagged entity_too_large and
     * copies only the identifying fields from the original. Nothing is sent when the DEBUG rate
     * check refuses, and the scheduled task's callback ignores its result.
     */
    public final void reportTooLarge() {
            if (EventReporter.isRateAllowed(ErrorType.DEBUG)) {
            AdRequestPayload payload = new AdRequestPayload("", null);
            payload.setTag("entity_too_large");
            payload.setDataPayload("entity_too_large");
            payload.setAdType(ErrorType.DEBUG);
            if (this.payload != null) {
                payload.setExtraData(this.payload.extraData);
                payload.setMediatorSdk(this.payload.getMediatorSdk());
                payload.setAdSdk(this.payload.getAdSdk());
                payload.setAdFormat(this.payload.getAdFormat());
                payload.setPrimaryAdFormat(this.payload.getPrimaryAdFormat());
                payload.setAdFormatConfig(this.payload.getAdFormatConfig());
            }

            ReportTask reportTask = new ReportTask(payload, ReportResponse.class, (r, requestedUrl, response) -> {
            });
            TaskScheduler.getInstance().schedule(reportTask);
        }
    }

    @Override
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }

    @Override
    public boolean allowsRetry() {
        return false;
    }
}
