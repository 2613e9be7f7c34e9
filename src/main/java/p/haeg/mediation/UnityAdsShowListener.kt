package p.haeg.mediation

import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.operation.show.ShowModule

interface UnityAdsShowListener {

    /**
     * Reports a completed show for the placement through Unity's internal ShowModule.
     */
    fun notifyShowComplete(placementId : String?) {
        // Does nothing when the placement is null or when ShowModule is unavailable, which keeps
        // Unity classes from loading.
        if (placementId == null || !AdUtils.isClassAvailable("com.unity3d.services.ads.operation.show.ShowModule")) return
        ShowModule.getInstance().onUnityAdsShowComplete(
            placementId,
            UnityAds.UnityAdsShowCompletionState.COMPLETED
        )
    }
}
