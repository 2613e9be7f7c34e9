// Stand-in for the Unity Ads SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.services.ads.operation.show;

import com.unity3d.ads.UnityAds;

public class ShowModule {
    private static ShowModule instance;

    public ShowModule() {
    }

    public static synchronized ShowModule getInstance() {
        if (instance == null) {
            instance = new ShowModule();
        }
        return instance;
    }

    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
    }
}
