/*
 * Turns the "interstitial" section of a JSON config into six typed detail objects using Gson. The
 * constructor picks that section and then runs every parser. Each parser reads one sub-object of
 * interstitialJson by a short key and stores an empty default when that key is missing or does not
 * hold an object. As a result, none of the detail fields is null once construction finishes.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig {

    /**
     * A single Gson instance with default settings serves every parser.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty, so every parser falls back to its default when no interstitial section is
     * given.
     */
    public JSONObject interstitialJson = new JSONObject();
    public RefStringConfigAdNetworksDetails latencyConfig;
    public RefGenericConfigAdNetworksDetails resourceConfig;
    public RefGenericConfigAdNetworksDetails bannerAdConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefStringConfigAdNetworksDetails creativeIdConfig;
    public RefStringConfigAdNetworksDetails rawConfig;

    public AdNetworkConfig(JSONObject data) {
        // With missing data, every section falls back to an empty default. An "interstitial" key
        // that holds a non-object is treated as missing.
        if (data != null && data.optJSONObject("interstitial") != null) {
            interstitialJson = data.optJSONObject("interstitial");
        }
        parseAllConfigs();
    }

    public void parseBannerConfig() {
        JSONObject ba = interstitialJson.optJSONObject("ba");
        if (ba == null) {
            bannerAdConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // A sub-object whose shape does not fit the target class makes Gson throw, and that
            // exception propagates out of the constructor.
            bannerAdConfig = gson.fromJson(ba.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }


    public final void parseCreativeIdConfig() {
        JSONObject ba = interstitialJson.optJSONObject("cid");
        if (ba == null) {
            creativeIdConfig = new RefStringConfigAdNetworksDetails();
        } else {
            creativeIdConfig = gson.fromJson(ba.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseLatencyConfig() {
        JSONObject ba = interstitialJson.optJSONObject("lat");
        if (ba == null) {
            latencyConfig = new RefStringConfigAdNetworksDetails();
        } else {
            latencyConfig = gson.fromJson(ba.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * The parsers do not depend on one another, so their order does not matter; calling this again
     * after replacing interstitialJson rebuilds every field.
     */
    public final void parseAllConfigs() {
        parseWebViewConfig();
        parseBannerConfig();
        parseRawConfig();
        parseResourceConfig();
        parseLatencyConfig();
        parseCreativeIdConfig();
    }

    public final void parseRawConfig() {
        JSONObject re = interstitialJson.optJSONObject("raw");
        if (re == null) {
            rawConfig = new RefStringConfigAdNetworksDetails();
        } else {
            rawConfig = gson.fromJson(re.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }


    public final void parseResourceConfig() {
        JSONObject re = interstitialJson.optJSONObject("res");
        if (re == null) {
            resourceConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            resourceConfig = gson.fromJson(re.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }


    public final void parseWebViewConfig() {
        JSONObject wv = interstitialJson.optJSONObject("wv");
        if (wv == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
        }

    }

}
