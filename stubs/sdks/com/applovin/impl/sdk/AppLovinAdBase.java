// Stand-in for the AppLovin (MAX) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.impl.sdk;

import org.json.JSONObject;

public class AppLovinAdBase {
    // The served ad as the SDK keeps it (its JSON, with the creative's markup), found by the
    // library through reflection. Set by whoever drives the ad.
    private JSONObject adObject;

    public AppLovinAdBase() {
    }

    public void setAdObject(JSONObject adObject) {
        this.adObject = adObject;
    }
}
