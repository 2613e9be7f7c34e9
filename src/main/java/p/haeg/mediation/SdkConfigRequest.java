/*
 * Fetches the SDK config with a GET and passes the outcome to the loader's callback. The URL comes
 * from manager strings with built-in defaults, and a sampled quality manager selects the "/v10"
 * path. Failures are logged under the "ge_sdk_c_exist" key before the callback hears of them, and
 * the loader is told retries are allowed.
 */
package p.haeg.mediation;

public class SdkConfigRequest extends ConfigLoader<Object> {
    public SdkConfigRequest(AdRequestPayload params, Class<Object> classOfT, ReportCallback<Object> callback) {
        super(params, classOfT, callback);
    }

    public boolean isV10Enabled() {
        return AdQualitySdkManager.INSTANCE.isSampled();
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public HttpRequest<Object> createRequest() {
        // Only "https:" is prepended and the parts are joined directly, so the apiUrl value must
        // begin with "//" and end with "/". A sampled manager inserts "/v10" between the endpoint
        // and "/android".
        return new HttpRequest<>(
                HttpMethod.GET,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.example/api/") +
                        AdSdkManager.getString("sdkConfigEndpoint", "sdk_config") +
                        (AdQualitySdkManager.INSTANCE.isSampled() ? "/v10" : "") +
                        "/android",
                new AdEventCallback<Object>() {
                    @Override
                    public void onFailure(String url, int errorCode, String message) {
                        // The failure is logged before the callback runs. The callback gets the
                        // code and message in its text and a null result, and a missing callback
                        // is skipped.
                        logConfigFailure("SDK Config", "ge_sdk_c_exist", errorCode, message);
                        if (getCallback() != null) {
                            getCallback().onResult(LoadResult.FAILURE, "\nError Code: " + errorCode + ", message: " + message, null);
                        }
                    }

                    @Override
                    public void onSuccess(String url, String json, Object responseJson) {
                        // On success the callback receives the URL and the parsed response object.
                        if (getCallback() != null) {
                            getCallback().onResult(LoadResult.SUCCESS, url, responseJson);
                        }
                    }
                });
    }

    @Override
    public boolean allowsRetry() {
        return true;
    }
}
