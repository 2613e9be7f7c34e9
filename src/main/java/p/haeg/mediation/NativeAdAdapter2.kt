/*
 * Adapts an AppLovin native ad to AdAdapter2. It holds the ad object through a WeakReference and
 * builds an AppLovinEventTracker from the native ad configuration, the mediator SDK and the
 * "placement_id" extra. Size and unit id come from the MaxAd while it is still reachable, and
 * event id, ad id and data holder come from the tracker. onAdLoaded hands loaded data to the
 * tracker. release drops the reference, the mediator data and the tracker, after which the
 * tracker-backed getters return null or empty values.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

class NativeAdAdapter2(
    adView: Any,
    private val mediatorData: MediatorExtraData
) : AdAdapter2 {
    private var delegate: AppLovinEventTracker? = null
    private var adViewRef: WeakReference<Any>? = null
    init {
        // The ad is held weakly, so the adapter does not keep it alive, and getMaxAd returns null
        // once it is collected.
        adViewRef = WeakReference(adView)
        delegate = AppLovinEventTracker(
            config = getAdConfigWrapper(),
            mediationSdk = mediatorData.mediatorSdk,
            adFormat = AdFormat.NATIVE,
            placementId = mediatorData.getExtraOrDefault("placement_id")
        )
    }

    override fun getAdSdk(): AdSdk = AdSdk.APPLOVIN
    override fun getContainerView(): ViewGroup? = null

    override fun getAdUnitId(): String {
        val maxAd = getMaxAd() ?: return ""
        return maxAd.adUnitId ?: ""
    }

    override fun getAdType(): AdType = AdType.NATIVE_AD

    fun getEmptyAd(): Void? = null

    fun onAdHidden() {}

    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        mediatorData.release()
        delegate?.clearState()
        delegate = null
    }

    override fun attachActivity(activity: Activity?) {

    }

    override fun pause() {
    }

    override fun resolveAdId(objectToSearch: Any?): String {
        // MAX mediation exposes its own unit id; otherwise fall back to the tracked ad id
        if (getMediatorSdk() == AdSdk.MAX) {
            val mediationUnitId = mediatorData.networkUnitId
            if (!mediationUnitId.isNullOrEmpty()) {
                return mediationUnitId
            }
        }
        // Once release has run, delegate is null and this returns an empty string.
        return delegate?.adId ?: ""
    }

    fun getCreativeId(): String? = null

    fun getAdDescription(): String? = null

    override fun getAdSize(): AdSize {
      // Without a reachable MaxAd, the size is built from the format alone.
      val bounds = getMaxAd()?.size
        return if (bounds != null) {
            AdSize(AdFormat.NATIVE, bounds.width, bounds.height)
        } else {
            AdSize(AdFormat.NATIVE)
        }
    }

    override fun getDataPayload(): String? = delegate?.eventId


    override fun getBiddingId(): String? {
       return mediatorData.bidResponse
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorData.mediatorSdk
    }

    override fun getDataHolder(): AdDataHolder<*>? {
        return delegate
    }

    fun getMaxAd(): MaxAd? {
        // as? yields null when the reference was cleared, its referent was collected, or it holds
        // something other than a MaxAd.
        return adViewRef?.get() as? MaxAd
    }

    override fun onAdLoaded(data: Any?) {
        // Null data is ignored, and non-null data reaches the tracker wrapped in a fresh
        // WeakReference.
        data?.let { delegate?.extractMetaData(WeakReference(it)) }
    }

    private fun getAdConfigWrapper(): AdConfigWrapper {
        // The cast throws if the registered adapter is not an AdConfigWrapper, and because init
        // calls this method, construction then fails.
        return AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.NATIVE) as AdConfigWrapper
    }

}
