/*
 * Adapts a Facebook ad to AdAdapter2. Identity, size and container queries are answered from
 * MediatorExtraData, and network, placement and creative details come from an optional extractor.
 * The ad view is held only through a weak reference. Release clears the reference, releases the
 * extra data and drops the extractor, so the extractor-backed getters return null afterwards.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class FacebookAdWrapper(
    adView: Any,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdDataExtractor<*>?
) : AdapterBase(), AdAdapter2 {
    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk
    override fun getAdSdk(): AdSdk = AdSdk.FACEBOOK

    private val adViewRef: WeakReference<Any> = WeakReference(adView)

    override fun getAdType(): AdType? = extractor?.getNetworkDetails()

    override fun getPlacementId(): String? = extractor?.getPlacementId()

    override fun getQueryId() = (extractor as? SdkHandler)?.getSecondaryCreativeId()

    override fun getAdSize() = mediatorExtraData.getSizeConfig(AdFormat.BANNER)

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun onAdLoaded(data: Any?) {
    }

    override fun attachActivity(activity: Activity?) {
    }

    /**
     * Tries three sources in order: the mediator's creative id when its SDK pair matches and the
     * id is not blank, then the extractor's creative id, then an empty string.
     */
    override fun resolveAdId(objectToSearchIn: Any?): String? {
        return mediatorExtraData.getCidIfSdkMatches(getMediatorSdk(), getAdSdk())?.ifBlank { null }
            ?: extractor?.getCreativeId()
            ?: ""
    }

    fun onAdClosed() {
    }

    override fun getContainerView(): ViewGroup? = mediatorExtraData.getAdObject() as? ViewGroup

    override fun getDataHolder(): AdDataExtractor<*>? = extractor

    override fun getBiddingId(): Nothing? = null

    /**
     * Only extractors that are NativeAdHolder are refreshed; any other extractor is left
     * unchanged.
     */
    fun notifyAdReady() {
        (extractor as? NativeAdHolder)?.refresh()
    }

    override fun release() {
        adViewRef.clear()
        mediatorExtraData.release()
        extractor = null
    }

    /**
     * Falls back to the interface default once the extractor is gone.
     */
    override fun getState(): CreativeType = extractor?.getCreativeType() ?: super<AdAdapter2>.getState()
}
