/*
 * Sets up every config that is present and skips the null ones. getPlayerConfig picks the config
 * for the markup kind and falls back to base when that config is absent or the kind has no case of
 * its own. Example: VAST with vast unset returns base, and base itself may be null.
 */
package com.mibefen.sdk.configuration.model.adnetworks.player;

import p.haeg.mediation.AdDataType;

/**
 * The player settings of one owner: a base config and optional ones per markup kind, which fall
 * back to the base.
 */
public class RefPlayerConfigAdNetworksDetails {
    private RefPlayerConfigBase base;
    private RefPlayerConfigBase json;
    private RefPlayerConfigBase vast;
    private RefPlayerConfigBase mraid;

    public void setup() {
        for (RefPlayerConfigBase config : new RefPlayerConfigBase[] {base, json, vast, mraid}) {
            if (config != null) {
                config.setup();
            }
        }
    }

    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType) {
        RefPlayerConfigBase config = null;
        // adDataType must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (adDataType) {
            case JSON:
                config = json;
                break;
            case VAST:
                config = vast;
                break;
            case MRAID:
                config = mraid;
                break;
            default:
                break;
        }
        return config != null ? config : base;
    }
}
