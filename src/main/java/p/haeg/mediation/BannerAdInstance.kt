/*
 * Adapts one BidMachine ad to ForegroundAdBase. The ad lives in the base's hierarchy reference,
 * which is set at construction and cleared on release. Every answer about the creative, markup,
 * type and size comes from adHandler or mediatorExtraData.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

/**
 * Watches one BidMachine ad: holds it weakly and answers the verdict's questions from the extractor
 * and the mediator extra data.
 */
class BannerAdInstance(
    adObject: Any?,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val adHandler: AdDataExtractor<*>,
    eventBus: EventBus?
) : ForegroundAdBase(classNameList, eventBus) {

    init {
        setHierarchyRef(adObject?.let { WeakReference(it) })
    }

    /**
     * Reads the creative from the ad once it has loaded; nothing is read once the ad is collected.
     */
    override fun onAdLoaded(ad: Any?) {
        // A new weak reference to the live ad is made for the handler, so the handler does not
        // keep the ad alive.
        val adRef = WeakReference(getHierarchyRef()?.get() ?: return)
        // Only BidMachineAdHandler and NativeBidMachineExtractor are fed here; any other extractor
        // reads nothing on load.
        when (adHandler) {
            is BidMachineAdHandler -> adHandler.loadCreativeData(WeakReference(adRef.get()))
            is NativeBidMachineExtractor -> adHandler.extractData(adRef)
        }
    }

    override fun getAdSdk(): AdSdk = AdSdk.BID_MACHINE

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    /**
     * The adObject argument is ignored; the id always comes from the handler.
     */
    override fun resolveAdId(adObject: Any?): String = adHandler.getCreativeId()

    /** The markup found in the ad, unless it is VAST. */
    override fun getHtml(): String? = adHandler.getPlacementId().takeUnless { isVast() }

    /** The markup found in the ad, when it is VAST. */
    override fun getVastContent(): String? = adHandler.getPlacementId().takeIf { isVast() }

    /**
     * Only a BidMachineAdHandler can mark the markup as VAST. With any other handler, getHtml
     * always returns the markup and getVastContent always returns null.
     */
    private fun isVast(): Boolean = (adHandler as? BidMachineAdHandler)?.isVast() == true

    override fun getAdType(): AdType? = adHandler.getNetworkDetails()


    override fun getState(): CreativeType = adHandler.getCreativeType()

    override fun getDataHolder(): AdDataHolder<*> = adHandler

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
        adHandler.clearData()
    }
}
