/*
 * Most getters answer from two sources: the extractor, which may be null, and the mediator extra
 * data. The ad itself is held only as a weak hierarchy reference set at construction, and release
 * empties all three.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Watches one Chartboost full-screen ad: holds it weakly and answers the verdict's questions from
 * the extractor that the factory already ran and from the mediator extra data.
 */
class VastAdInstance(
    ad: Any?,
    classNameList: List<String>?,
    private val mediatorExtraData: MediatorExtraData,
    private val adType: AdType,
    private val extractor: AdDataExtractor<*>?,
    eventBus: EventBus?
) : ForegroundAdBase(classNameList, eventBus) {

    init {
        // A null ad sets a null reference instead of a WeakReference to nothing.
        setHierarchyRef(ad?.let { WeakReference(it) })
    }

    /**
     * The factory has already read the ad's data, so nothing more is read on load.
     */
    override fun onAdLoaded(ad: Any?) {
    }

    override fun getAdSdk(): AdSdk = AdSdk.CHARTBOOST

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    /**
     * adObject is not used; the id comes from the extractor, or is null when there is no
     * extractor.
     */
    override fun resolveAdId(adObject: Any?): String? = extractor?.getCreativeId()

    override fun getVastContent(): String? = extractor?.getAdUnitId()

    override fun getHtml(): String? = extractor?.getPlacementId()

    override fun getAdType(): AdType = adType

    override fun getState(): CreativeType = extractor?.getCreativeType() ?: CreativeType.UNKNOWN

    override fun getDataHolder(): AdDataHolder<*>? = extractor

    /**
     * The size is looked up by the mediator data's own ad format.
     */
    override fun getAdSize(): AdSize? = mediatorExtraData.getSizeConfig(mediatorExtraData.adFormat)

    /**
     * Runs the base release first, then drops the ad reference, the mediator data and the
     * extracted data.
     */
    override fun release() {
        super.release()
        // The reference is cleared before it is dropped, so any other holder of the same
        // WeakReference sees null as well.
        getHierarchyRef()?.clear()
        setHierarchyRef(null)
        mediatorExtraData.release()
        extractor?.clearData()
    }
}
