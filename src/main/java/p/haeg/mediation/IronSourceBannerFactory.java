/*
 * Parses the banner section of an ironSource config with Gson into two detail objects, one from
 * "raw" and one from "wv". Both are built once in the constructor and are only returned
 * afterwards.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * ironSource banner config from the "banner" section: the "raw" lookup whose key is the format of
 * the per-unit bid data property, and the "wv" depth of the banner's WebView search.
 */
public class IronSourceBannerFactory {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty, so without a banner section the lookups below still run and find nothing.
     */
    public JSONObject json = new JSONObject();
    public RefStringConfigAdNetworksDetails config;
    public RefGenericConfigAdNetworksDetails adNetworkConfig;

    /**
     * A null model or a missing "banner" key leaves json empty, so both configs are empty defaults.
     */
    public IronSourceBannerFactory(JSONObject statsModel) {
        if (statsModel != null && statsModel.optJSONObject("banner") != null) {
            json = statsModel.optJSONObject("banner");
        }
        JSONObject raw = json.optJSONObject("raw");
        // A missing entry gets a default object, so neither getter returns null on that account. A
        // value Gson cannot map makes the constructor throw.
        config = raw == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(raw.toString(), RefStringConfigAdNetworksDetails.class);
        JSONObject wv = json.optJSONObject("wv");
        adNetworkConfig = wv == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public RefStringConfigAdNetworksDetails getConfig() {
        return config;
    }

    public RefGenericConfigAdNetworksDetails getAdNetworkConfig() {
        return adNetworkConfig;
    }
}
