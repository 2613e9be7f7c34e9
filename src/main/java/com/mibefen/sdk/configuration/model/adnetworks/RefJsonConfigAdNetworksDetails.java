/*
 * Keeps the settings nullable. getActualMd maps a null md to 0 (md 4 stays 4), while getMe,
 * getKeys and getValue return null as it is. No defaults constructor exists, so every field is
 * null until something fills it.
 */
package com.mibefen.sdk.configuration.model.adnetworks;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Remote settings for finding a JSON object in an ad: the minimum key count (me), the keys it must
 * hold, the search depth (md), and the key whose value is read from it.
 */
public class RefJsonConfigAdNetworksDetails {
    private Integer me;
    private String[] keys;
    private Integer md;
    private String value;

    public Integer getMe() {
        return me;
    }

    public String[] getKeys() {
        return keys;
    }

    public Integer getMd() {
        return md;
    }

    public String getValue() {
        return value;
    }

    /** The search depth for this lookup, whatever the mediator and format; 0 when unset. */
    public int getActualMd(AdSdk mediatorSdk, AdFormat adFormat) {
        return md != null ? md : 0;
    }
}
