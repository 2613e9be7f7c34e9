/*
 * Reads one format's section of a network config into three typed details objects at construction;
 * the getters only return them. The gson and json field initializers run before the constructor
 * body, so parse can use them. json stays an empty object when the section is absent.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Base config of one AdColony format section: the ad's JSON data lookup ("data"), its web view
 * depths ("wv") and the poller timing used while waiting for that web view ("wv_dpc"). A missing
 * entry gives an empty details object.
 */
public abstract class ConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();

    public RefJsonConfigAdNetworksDetails adConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;

    public ConfigHolder(JSONObject config, String adFormat) {
        // optJSONObject gives null both for a missing key and for a value that isn't an object, so
        // either case leaves json empty.
        if (config != null && config.optJSONObject(adFormat) != null) {
            json = config.optJSONObject(adFormat);
        }
        adConfig = parse("data", RefJsonConfigAdNetworksDetails.class, new RefJsonConfigAdNetworksDetails());
        webViewConfig = parse("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        dynamicPollerConfig = parse("wv_dpc", RefDynamicPollerConfigAdNetworksDetails.class, new RefDynamicPollerConfigAdNetworksDetails());
    }

    public RefJsonConfigAdNetworksDetails getAdConfig() {
        return adConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getDynamicPollerConfig() {
        return dynamicPollerConfig;
    }

    private <T> T parse(String key, Class<T> type, T empty) {
        // For example, with the section {"wv": {...}} only webViewConfig is parsed, and adConfig
        // and dynamicPollerConfig get the empty objects passed in.
        JSONObject section = json.optJSONObject(key);
        if (section == null) {
            return empty;
        }
        return gson.fromJson(section.toString(), type);
    }
}
