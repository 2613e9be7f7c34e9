package p.haeg.mediation

import android.view.ViewGroup

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

/**
 * Adapter for one BIGO Ads ad; most getters delegate to the extractor or to the mediator extra
 * data.
 */
class BigoAdAdapter(
    ad: Any,
    private val classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdDataExtractor<Any>,
    eventBus: EventBus
) : ForegroundAdBase(classNameList, eventBus), AdAdapter2 {

    init {
        // Holds the ad only weakly, so this adapter does not keep it alive once the SDK drops it.
        setHierarchyRef(WeakReference(ad))
    }

    override fun onAdLoaded(data: Any?) {
        // Does nothing once the ad has been collected, because the weak reference then yields
        // nothing.
        getHierarchyRef()?.let { extractor.extractCreativeId(it) }
    }

    override fun getSdk(): AdSdk = AdSdk.BIGO_ADS

    override fun getMediatorName(): String? = mediatorExtraData.getMediatorName()

    override fun getNetworkName(): String = extractor.getPlacementId()

    override fun getAdMetrics(): AdType {
        return extractor.getNetworkDetails()
    }

    override fun getState(): CreativeType {
        return extractor.getCreativeType()
    }

    override fun getExtractor(): AdDataHolder<Any> {
        return extractor
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
    }
    override fun getPlacement(): String {
        return ""
    }

    override fun getSdkVersion(): String {
        return extractor.getAdUnitId()
    }

    override fun getObjectKey(objectToSearch: Any?): String {
        return extractor.getCreativeId()
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }
    override fun resetAd() {
        extractor.reset()
    }

    override fun getContainerView(): ViewGroup? {
        return mediatorExtraData.getAdContainer() as? ViewGroup
    }

    override fun getNoAdData(): Void? {
        return null
    }

    /**
     * Runs the base release first, then drops the ad reference, the mediator data and the
     * extracted data.
     */
    override fun release() {
        super.release()
        getHierarchyRef()?.clear()
        // Clearing alone keeps the wrapper, so the reference is also replaced with null.
        setHierarchyRef(null)
        mediatorExtraData.release()
        extractor.clearData()
    }
}
