// Stand-in for the Unity Ads SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.ads;

public final class UnityAds {
    private UnityAds() {
    }

    public enum UnityAdsShowCompletionState {
        /**
         * Has only COMPLETED here; Unity Ads also has SKIPPED.
         */
        COMPLETED
    }
}
