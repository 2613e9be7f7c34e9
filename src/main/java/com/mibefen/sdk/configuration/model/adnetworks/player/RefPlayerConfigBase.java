package com.mibefen.sdk.configuration.model.adnetworks.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote settings for finding an ad's video player: the package names of the player's views.
 */
public class RefPlayerConfigBase {
    private List<String> playerViewPackageKeys;

    public List<String> getPlayerViewPackageKeys() {
        return playerViewPackageKeys != null ? playerViewPackageKeys : new ArrayList<>();
    }

    public void setup() {
    }
}
