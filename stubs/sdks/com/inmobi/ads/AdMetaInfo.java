// Stand-in for the InMobi SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.inmobi.ads;

import org.json.JSONObject;

public class AdMetaInfo {
    private JSONObject bidInfo;
    private String creativeID;

    public AdMetaInfo() {
    }

    public JSONObject getBidInfo() {
        return bidInfo;
    }

    public void setBidInfo(JSONObject bidInfo) {
        this.bidInfo = bidInfo;
    }

    public String getCreativeID() {
        return creativeID;
    }

    public void setCreativeID(String creativeID) {
        this.creativeID = creativeID;
    }
}
