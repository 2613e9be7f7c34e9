// Stand-in for the PubMatic OpenWrap SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.openwrap.core;

public class POBRequest {
    private String adUnitId;

    public POBRequest() {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
