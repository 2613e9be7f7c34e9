/*
 * Exposes one Moloco ad to the checks by delegating to an extractor, which supplies the creative
 * id, the ad type and the creative type. The markup comes out through getVastContent or getHtml,
 * depending on whether it was read as VAST or MRAID. The ad is held weakly as the hierarchy
 * reference, and onAdLoaded reads its markup when the extractor is a MolocoRewardedAdapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

/**
 * Watches one Moloco ad: holds it weakly and answers the verdict's questions from the extractor
 * and the mediator extra data.
 */
class MolocoAdInstance(
    ad: Any?,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdDataExtractor<*>,
    eventBus: EventBus?
) : ForegroundAdBase(classNameList, eventBus) {

    init {
        setHierarchyRef(ad?.let { WeakReference(it) })
    }

    /**
     * Reads the markup from the ad once it has loaded; an extractor already bound by the factory
     * keeps what it read.
     */
    override fun onAdLoaded(ad: Any?) {
        // The ad argument is ignored and the held reference is read instead; a collected ad skips
        // extraction.
        val adObject = getHierarchyRef()?.get() ?: return
        (extractor as? MolocoRewardedAdapter)?.bindAd(WeakReference(adObject))
    }

    override fun getAdSdk(): AdSdk = AdSdk.MOLOCO

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun resolveAdId(adObject: Any?): String = extractor.getCreativeId()

    /**
     * For a MolocoRewardedAdapter, getAdUnitId returns the VAST markup, so this is null for an
     * MRAID ad.
     */
    override fun getVastContent(): String? = extractor.getAdUnitId()

    /**
     * For a MolocoRewardedAdapter, getPlacementId returns the MRAID markup, so this is null for a
     * VAST ad.
     */
    override fun getHtml(): String? = extractor.getPlacementId()

    override fun getAdType(): AdType? = extractor.getNetworkDetails()

    override fun getState(): CreativeType = extractor.getCreativeType()

    override fun getDataHolder(): AdDataHolder<*> = extractor

    override fun getAdSize(): AdSize = mediatorExtraData.getSizeConfig(adFormat)

    /**
     * Runs the base release first, then drops the ad reference, the mediator data and the
     * extracted data.
     */
    override fun release() {
        super.release()
        getHierarchyRef()?.clear()
        setHierarchyRef(null)
        mediatorExtraData.release()
        // Clears the extractor's markup and type, which also lets it read again if it is bound
        // later.
        extractor.clearData()
    }
}
