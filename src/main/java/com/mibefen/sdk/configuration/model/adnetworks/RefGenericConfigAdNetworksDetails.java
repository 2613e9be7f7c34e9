/*
 * Holds lookup settings as nullable Integers, so a value absent from the config stays null rather
 * than 0. Only getActualMd turns a null depth into 0; the other getters pass null on to callers.
 * The no-argument constructor leaves every field null. The defaults constructor sets the three
 * depths and keys and leaves me null.
 */
package com.mibefen.sdk.configuration.model.adnetworks;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Remote reflection settings for one lookup: the search depths (md, and those for VAST and JSON
 * data), and for JSON searches the minimum key count (me) and the keys that must be present.
 */
public class RefGenericConfigAdNetworksDetails {
    private Integer md;
    private Integer vastMD;
    private Integer jsonMD;
    private Integer me;
    private String[] keys;

    public RefGenericConfigAdNetworksDetails() {
    }

    /** Default settings used when the remote config has no entry: the depths and the keys. */
    public RefGenericConfigAdNetworksDetails(Integer md, Integer vastMD, Integer jsonMD, String[] keys) {
        this.md = md;
        this.vastMD = vastMD;
        this.jsonMD = jsonMD;
        this.keys = keys;
    }

    public Integer getMd() {
        return md;
    }

    public Integer getVastMD() {
        return vastMD;
    }

    public Integer getJsonMD() {
        return jsonMD;
    }

    public Integer getMe() {
        return me;
    }

    public String[] getKeys() {
        return keys;
    }

    /** The search depth for this lookup, whatever the mediator and format; 0 when unset. */
    public int getActualMd(AdSdk mediatorSdk, AdFormat adFormat) {
        // Example: md 3 gives 3, and an unset md gives 0. The two arguments play no part.
        return md != null ? md : 0;
    }
}
