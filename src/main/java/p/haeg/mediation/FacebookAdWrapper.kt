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
    override fun getMediatorSdkType(): AdSdk = mediatorExtraData.mediatorSdk
    override fun getAdUnitIdFromMediator(): String? = mediatorExtraData.getMediatorAdUnitId()
    override fun getMediatorSdk(): AdSdk = AdSdk.FACEBOOK

    /**
     * Held weakly so this wrapper does not keep the ad view alive.
     */
    private val adViewRef: WeakReference<Any> = WeakReference(adView)

    override fun getMediatorAdData(): AdType? = extractor?.getNetworkDetails()

    override fun getMediatorCreativeId(): String? = extractor?.getPlacementId()

    override fun getDbCreativeId() = (extractor as? SdkHandler)?.getSecondaryCreativeId()

    override fun getBannerSize() = mediatorExtraData.getAdSize(AdFormat.BANNER)

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun onAdLoaded(data: Any?) {
    }

    override fun onActivityAttached(activity: Activity) {
    }

    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        // A blank id from the mediator is treated as missing; then the extractor's id is used,
        // else an empty string.
        return mediatorExtraData.getCreativeId(getMediatorSdkType(), getMediatorSdk())?.ifBlank { null }
            ?: extractor?.getCreativeId()
            ?: ""
    }

    override fun onAdClosed() {
    }

    override fun getMediatorAdContainer(): ViewGroup? = mediatorExtraData.getAdContainer() as? ViewGroup

    override fun getExtractor(): AdDataExtractor<*>? = extractor

    override fun getBiddingMedData(): Nothing? = null

    override fun notifyAdReady() {
        extractor?.reloadConfig()
    }

    /**
     * After release the extractor is null, so extractor-backed getters return null or fall back.
     */
    override fun releaseResources() {
        adViewRef.clear()
        mediatorExtraData.release()
        extractor = null
    }

    override fun getBiddingMediatorAdaptersData() = null

    /**
     * Falls back to the base type when there is no extractor or it has no creative type.
     */
    override fun getAdFormatType(): CreativeType? = extractor?.getCreativeType() ?: super.getAdFormatType()
}
