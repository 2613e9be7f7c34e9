package com.mibefen.sdk.configuration.model.adnetworks;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Remote settings for finding a string value (such as a creative id) in an ad: the key it follows,
 * a regular expression that extracts it, the search depth (md) and a maximum length (ml). The raw
 * value last found is kept beside them.
 */
public class RefStringConfigAdNetworksDetails {
    /**
     * Keeps the string-search settings nullable, so an absent value reads as null. getActualMd
     * alone maps a null md to 0. The defaults constructor sets key, reg and md and leaves ml null.
     * The raw value is runtime state next to the remote settings, and setCidRawData overwrites it
     * on every call.
     */
    private String key;
    private String reg;
    private Integer md;
    private Integer ml;
    /**
     * Transient, so Java serialization and serializers that skip transient fields leave this found
     * value out of the stored or loaded settings.
     */
    private transient String rawCidRawData;

    public RefStringConfigAdNetworksDetails() {
    }

    /** Default settings used when the remote config has no entry: the key, the expression and the depth. */
    public RefStringConfigAdNetworksDetails(String key, String reg, Integer md) {
        this.key = key;
        this.reg = reg;
        this.md = md;
    }

    public String getKey() {
        return key;
    }

    public String getReg() {
        return reg;
    }

    public Integer getMd() {
        return md;
    }

    public Integer getMl() {
        return ml;
    }

    public String getRawCidRawData() {
        return rawCidRawData;
    }

    public void setCidRawData(String rawCidRawData) {
        this.rawCidRawData = rawCidRawData;
    }

    /** The search depth for this lookup, whatever the mediator and format; 0 when unset. */
    public int getActualMd(AdSdk mediatorSdk, AdFormat adFormat) {
        return md != null ? md : 0;
    }
}
