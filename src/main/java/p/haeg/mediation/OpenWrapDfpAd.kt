/*
 * Wraps an OpenWrap DFP ad for tracking. Creative, placement and type queries go to the
 * AdDataExtractor. Unit id, size, mediator and container come from MediatorExtraData. The ad
 * object is held only through a weak reference set at construction. onAdLoaded reads the creative
 * id from it, and release clears both the extractor and the mediator data after the base release.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class OpenWrapDfpAd(
    adObject: Any,
    private val classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: MediatorExtraData,
    val extractor: AdDataExtractor<Any>,
    eventBus: EventBus
) : ForegroundAdBase(classNameList, eventBus), AdAdapter2 {

    init {
        // A weak reference, so this wrapper does not keep the ad object alive.
        setHierarchyRef(WeakReference(adObject))
    }

    override fun getAdSdk(): AdSdk = AdSdk.OPEN_WRAP_DFP

    override fun getContainerView(): ViewGroup? {
        // Null once the mediator's ad object is gone, or when that object is not a ViewGroup.
        return mediatorExtraData.getAdObjectIfAlive() as? ViewGroup
    }

    fun getAdView(): Any? = null

    fun getAdData(): Any? = null

    fun trackImpression() {
        // Clears the extractor's data rather than reporting anything.
        extractor.clearData()
    }

    fun getMediatorName(): String? = mediatorExtraData.mediatorSdk.displayName

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun isForegroundAware(): Boolean = false

    fun getAdNetworkName(): String? = extractor.getAdUnitId()

    override fun resolveAdId(objectToSearch: Any?): String? =
        extractor.extractCreativeId(objectToSearch)

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getAdSize(): AdSize = mediatorExtraData.getSizeConfig(adFormat)

    override fun onAdLoaded(data: Any?) {

        // Skipped when the ad object has already been collected.
        extractor.extractCreativeId(
            getHierarchyRef()?.get() ?: return
        )
    }

    override fun getAdType(): AdType {
        // Falls back to UNKNOWN when the extractor has no network details.
        return extractor.getNetworkDetails() ?: AdType.UNKNOWN
    }

    override fun getState(): CreativeType {
        return extractor.getCreativeType()
    }

    override fun getDataHolder(): AdDataHolder<*> {
        return extractor
    }

    override fun getPlacementId(): String? {
        return extractor.getPlacementId()
    }

    override fun release() {
        super.release()
        extractor.clearData()
        mediatorExtraData.release()
    }
}
