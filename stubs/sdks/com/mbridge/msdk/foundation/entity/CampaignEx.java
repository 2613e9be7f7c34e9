// Stand-in for the Mintegral SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    private String adHtml;
    private long creativeId;
    private String id;
    private String requestId;
    private String campaignUnitId;

    public CampaignEx() {
    }

    public String getAdHtml() {
        return adHtml;
    }

    public void setAdHtml(String adHtml) {
        this.adHtml = adHtml;
    }

    public long getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(long creativeId) {
        this.creativeId = creativeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }

    public void setCampaignUnitId(String campaignUnitId) {
        this.campaignUnitId = campaignUnitId;
    }
}
