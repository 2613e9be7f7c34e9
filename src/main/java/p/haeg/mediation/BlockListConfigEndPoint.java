/*
 * createRequest posts a JSON body holding the key to the API base joined with the block-list path,
 * and AdSdkManager supplies both parts with defaults. Responses pass through the listener from
 * createListener. Failures are first logged with the Block List label and the ge_bl_exist tag.
 * getResponseClass returns null rather than classOfT.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the app's API key for the block list. The backend answers only for keys it knows; any
 * failure, a refused key among them, reaches the callback as FAILURE_AND_STOP.
 */
public class BlockListConfigEndPoint extends ConfigLoader<Object> {

    public final String apiKey;

    public BlockListConfigEndPoint(String apiKey, AdRequestPayload params, Class<Object> classOfT, ReportCallback<Object> callback) {
        super(params, classOfT, callback);
        this.apiKey = apiKey;
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public HttpRequest<Object> createRequest() {
        JSONObject body = new JSONObject();
        try {
            body.put("key", apiKey);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        AdEventCallback<Object> listener = createListener();
        // The stored URL parts are scheme-relative, starting with //, so the "https:" prefix fixes
        // the scheme. The path setting is appended as it is, so the base must end with a slash.
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AdSdkManager.getString("apiUrl", "//gw.example/api/") +
                        AdSdkManager.getString("blEndpoint", "bl"),
                body,
                new AdEventCallback<Object>() {
                    @Override
                    public void onFailure(String url, int errorCode, String message) {
                        logConfigFailure("Block List", "ge_bl_exist", errorCode, message);
                        listener.onFailure(url, errorCode, message);
                    }

                    @Override
                    public void onSuccess(String rawResponse, String url, Object response) {
                        listener.onSuccess(rawResponse, url, response);
                    }
                });
    }
}
