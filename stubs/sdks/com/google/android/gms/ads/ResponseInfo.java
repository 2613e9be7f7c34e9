// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class ResponseInfo {
    private String mediationAdapterClassName;
    private List<AdapterResponseInfo> adapterResponses = new ArrayList<>();

    public ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public void setMediationAdapterClassName(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }

    public void setAdapterResponses(List<AdapterResponseInfo> adapterResponses) {
        this.adapterResponses = adapterResponses;
    }
}
