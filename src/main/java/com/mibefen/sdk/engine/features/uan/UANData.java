/*
 * An immutable value: every field is final and set once by the constructor, and the getters return
 * the fields as stored. serialize builds a new JSONObject on each call under short keys. It turns
 * the failure reason into its enum name and writes the other fields as they are.
 */
package com.mibefen.sdk.engine.features.uan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad the SDK could not monitor, and why; stored in uan_table and sent as one of the
 * "notMonitoredAds".
 */
public class UANData {

    private final int quantity;
    private final UANFailureReason failureReason;
    private final String description;
    private final int mediation;
    private final String mediationVersion;
    private final int adNetwork;
    private final String adNetworkVersion;
    private final String ahSDKSupportRange;
    private final boolean freshInstall;
    private final boolean initDone;
    private final boolean configLoaded;
    private final int adFormat;
    private final int presentationAdFormat;
    private final long timestamp;

    /**
     * Fourteen positional arguments with ints and booleans side by side. Swapping adFormat and
     * presentationAdFormat, or two of the booleans, still compiles, so follow the field order
     * exactly.
     */
    public UANData(int quantity, UANFailureReason failureReason, String description, int mediation,
                   String mediationVersion, int adNetwork, String adNetworkVersion,
                   String ahSDKSupportRange, boolean freshInstall, boolean initDone,
                   boolean configLoaded, int adFormat, int presentationAdFormat, long timestamp) {
        this.quantity = quantity;
        this.failureReason = failureReason;
        this.description = description;
        this.mediation = mediation;
        this.mediationVersion = mediationVersion;
        this.adNetwork = adNetwork;
        this.adNetworkVersion = adNetworkVersion;
        this.ahSDKSupportRange = ahSDKSupportRange;
        this.freshInstall = freshInstall;
        this.initDone = initDone;
        this.configLoaded = configLoaded;
        this.adFormat = adFormat;
        this.presentationAdFormat = presentationAdFormat;
        this.timestamp = timestamp;
    }

    public int getQuantity() {
        return quantity;
    }

    public UANFailureReason getFailureReason() {
        return failureReason;
    }

    public String getDescription() {
        return description;
    }

    public int getMediation() {
        return mediation;
    }

    public String getMediationVersion() {
        return mediationVersion;
    }

    public int getAdNetwork() {
        return adNetwork;
    }

    public String getAdNetworkVersion() {
        return adNetworkVersion;
    }

    public String getAhSDKSupportRange() {
        return ahSDKSupportRange;
    }

    public boolean isFreshInstall() {
        return freshInstall;
    }

    public boolean isInitDone() {
        return initDone;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public int getAdFormat() {
        return adFormat;
    }

    public int getPresentationAdFormat() {
        return presentationAdFormat;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The entry as JSON, under the same short keys as its uan_table columns.
     */
    public JSONObject serialize() throws JSONException {
        JSONObject json = new JSONObject();
        // A null reason becomes an empty string rather than a missing key, so fr is always
        // present. Otherwise it is the enum name, such as MISSING_CONFIG.
        json.put("fr", failureReason != null ? failureReason.toString() : "");
        // Here me is the mediation id, unrelated to the me of the config classes.
        json.put("me", mediation);
        // org.json's put with a null value removes the key, so a null mediationVersion,
        // adNetworkVersion, description or support range leaves its key out of the JSON.
        json.put("me_ver", mediationVersion);
        json.put("an", adNetwork);
        json.put("an_ver", adNetworkVersion);
        json.put("desc", description);
        json.put("ah_sr", ahSDKSupportRange);
        // Booleans are written as JSON true or false, not 0 or 1.
        json.put("i_f", freshInstall);
        json.put("i_d", initDone);
        json.put("c_l", configLoaded);
        json.put("q", quantity);
        json.put("a_f", adFormat);
        json.put("p_a_f", presentationAdFormat);
        json.put("ts", timestamp);
        return json;
    }
}
