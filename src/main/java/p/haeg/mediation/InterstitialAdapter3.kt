/*
 * Adapts an already-read AppLovin full-screen ad to the foreground tracker base. The ad is kept as
 * a weak hierarchy reference. The ids, the VAST content and the data holder all come from the
 * ObjectHolder or the mediator extra data, with no further reading.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Watches one AppLovin full-screen ad: holds it weakly and answers the verdict's questions from
 * the ObjectHolder that the factory filled and from the mediator extra data.
 */
class InterstitialAdapter3(
    ad: Any?,
    classNameList: List<String>?,
    private val mediatorExtraData: MediatorExtraData,
    private val adType: AdType,
    private val holder: ObjectHolder,
    eventBus: EventBus?
) : ForegroundAdBase(classNameList, eventBus) {

    init {
        // A null ad sets a null reference rather than an empty weak one.
        setHierarchyRef(ad?.let { WeakReference(it) })
    }

    /**
     * The factory has already read the ad's object and JSON, so nothing more is read on load.
     */
    override fun onAdLoaded(ad: Any?) {
    }

    override fun getAdSdk(): AdSdk = AdSdk.APPLOVIN

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getPlacementId(): String? = holder.adId

    /**
     * The id read from the ad object, else the one kept on the mediator extra data.
     */
    override fun resolveAdId(adObject: Any?): String? = holder.getCreativeId().ifEmpty { mediatorExtraData.cid }

    override fun getVastContent(): String? = holder.vastContent

    override fun getAdType(): AdType = adType

    override fun getDataHolder(): AdDataHolder<*> = holder

    /**
     * The size follows the format on the extra data, not adType.
     */
    override fun getAdSize(): AdSize? = mediatorExtraData.getSizeConfig(mediatorExtraData.adFormat)

    override fun release() {
        super.release()
        // Clearing empties the WeakReference object itself, not only this field's hold on it.
        getHierarchyRef()?.clear()
        setHierarchyRef(null)
        // The holder was passed in from outside, so every user of that ObjectHolder loses its
        // data.
        holder.clearData()
    }
}
