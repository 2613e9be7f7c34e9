// Stand-in for the Chartboost SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.chartboost.sdk.ads;

import java.util.HashMap;
import java.util.Map;

public class Interstitial implements Ad {
    private final String location;
    private final Map<String, String> templateParameters = new HashMap<>();

    /**
     * Takes no callback, unlike Chartboost's Interstitial constructor.
     */
    public Interstitial(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    /** The loaded ad's template parameters ("{% adm %}", "{% crid %}", ...), as the SDK keeps them. */
    public Map<String, String> getTemplateParameters() {
        return templateParameters;
    }
}
