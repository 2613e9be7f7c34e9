/*
 * Fetches a script file with an HTTPS GET and passes the outcome to the request's callback.
 */
package p.haeg.mediation;

public class SdkScriptRequest extends ConfigLoader<Object> {

    public SdkScriptRequest(AdRequestPayload args, Class<Object> resClass, ReportCallback<Object> callback) {
        super(args, resClass, callback);
    }

    @Override
    public HttpRequest<Object> createRequest() {
        return new HttpRequest<>(HttpMethod.GET, "https://cdn.ad-scan.example/sdk/v1/sdk.min.js", new AdEventCallback<Object>() {
            @Override
            public void onSuccess(String reqUrl, String jsonResponse, Object r) {
                if (SdkScriptRequest.this.getCallback() != null) {
                    SdkScriptRequest.this.getCallback().onResult(LoadResult.SUCCESS, reqUrl, r);
                }
            }

            @Override
            public void onFailure(String reqUrl, int code, String message) {
                // The failure is logged before the callback runs, and is logged even when no
                // callback is set.
                SdkScriptRequest.this.logConfigFailure("Wrapper", "ge_sdk_w_exist", code, message);
                if (SdkScriptRequest.this.getCallback() != null) {
                    // The second argument holds an error text built from the code and message in
                    // place of a URL; code 404 with message "Not Found" gives "\nError Code: 404,
                    // message: Not Found".
                    SdkScriptRequest.this.getCallback().onResult(LoadResult.FAILURE, "\nError Code: " + code + ", message: " + message, null);
                }
            }
        });
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public boolean requiresHttps() {
        return true;
    }
}
