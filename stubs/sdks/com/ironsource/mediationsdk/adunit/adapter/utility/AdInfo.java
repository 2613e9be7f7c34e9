// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    private final ImpressionData impressionData;

    public AdInfo(ImpressionData impressionData) {
        this.impressionData = impressionData;
    }

    public String getAdNetwork() {
        return impressionData == null ? null : impressionData.getAdNetwork();
    }

    public String getInstanceId() {
        return impressionData == null ? null : impressionData.getInstanceId();
    }

    public String getAuctionId() {
        return impressionData == null ? null : impressionData.getAuctionId();
    }

    /** The held values as a JSON object string. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("adNetwork", getAdNetwork());
            json.put("instanceId", getInstanceId());
            json.put("auctionId", getAuctionId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
