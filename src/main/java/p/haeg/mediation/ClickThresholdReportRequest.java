/*
 * Sends one click-threshold item as a POST report and passes the outcome to the inherited
 * callback. On success it passes the cid and the parsed ClickThresholdResponse; on failure it
 * passes LoadResult.FAILURE with nulls. The request needs no authentication.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

public class ClickThresholdReportRequest extends PendingTask<ClickThresholdResponse> {

    public final ClickThresholdData.ClickThresholdItem clickThresholdItem;

    public ClickThresholdReportRequest(ClickThresholdData.ClickThresholdItem clickThresholdItem, AdRequestPayload adRequestPayload) {
        super(adRequestPayload, ClickThresholdResponse.class, null);
        this.clickThresholdItem = clickThresholdItem;
    }

    @Override
    public HttpRequest<ClickThresholdResponse> createRequest() {
        AdSdkManager sdkCore = AdSdkManager.INSTANCE;
        // The URL is "https:" followed by the apiUrl and reportEndpoint settings read from
        // AdSdkManager, each with a built-in default. apiUrl must therefore begin with "//" and
        // end with "/" for the joined address to be valid.
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + sdkCore.getString("apiUrl", "//gateway.example/api/")
                        + sdkCore.getString("reportEndpoint", "report"),
                payload.buildClickThresholdEvent(clickThresholdItem),
                new AdEventCallback<ClickThresholdResponse>() {
                    @Override
                    public void onSuccess(String cid, String url, ClickThresholdResponse parsedResponse) {
                            // A null callback drops the result on either path.
                            if (callback != null) {
                                callback.onResult(LoadResult.SUCCESS, cid, parsedResponse);
                            }
                    }

                    @Override
                    public void onFailure(String s, int i, String cid) {
                        if (callback != null) {
                            callback.onResult(LoadResult.FAILURE, null, null);
                        }
                    }


                });
    }

    @Override
    public Class<ClickThresholdResponse> getResponseClass() {
        return ClickThresholdResponse.class;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }


}
