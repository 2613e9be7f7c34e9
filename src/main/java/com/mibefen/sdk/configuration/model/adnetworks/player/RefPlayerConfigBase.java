/*
 * getPlayerViewPackageKeys never returns null: an unset list gives a new empty list on each call,
 * so adding to it stores nothing. setup does nothing here.
 */
package com.mibefen.sdk.configuration.model.adnetworks.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote settings for finding an ad's video player: the package names of the player's views and
 * the depth of the reflective search for it.
 */
public class RefPlayerConfigBase {
    private List<String> playerViewPackageKeys;
    private Integer md;

    public List<String> getPlayerViewPackageKeys() {
        return playerViewPackageKeys != null ? playerViewPackageKeys : new ArrayList<>();
    }

    /** The depth of the reflective search for the player; null when unset. */
    public Integer getMd() {
        return md;
    }

    public void setup() {
    }
}
