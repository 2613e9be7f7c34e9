package p.haeg.mediation

import android.view.ViewGroup

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

/**
 * MyTarget ad adapter; placement, SDK version and no-ad data are always null.
 */
class MyTargetAdAdapter(
    adObject: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdMetaDataExtractor,
    eventBus: EventBus
) : ForegroundAdBase(
    classNameList,
    eventBus
), AdAdapter2 {

    init {
        // Holds the ad weakly, so the adapter never keeps it alive.
        setHierarchyRef(WeakReference(adObject))
    }

    override fun getObjectKey(objectToSearch: Any?): String {
        return extractor.getCreativeId()
    }

    /**
     * Unlike BIGO, the weak reference is not cleared here; only extractor data and mediator data
     * are released.
     */
    override fun release() {
        super.release()
        extractor.clearData()
        mediatorExtraData.release()
    }

    override fun getSdk(): AdSdk {
        return AdSdk.MYTARGET
    }

    override fun getMediatorName(): String? {
        return mediatorExtraData.getMediatorName()
    }

    override fun onAdLoaded(data: Any?) {
        // The ad view is bound only while the weak reference still holds the ad.
        getHierarchyRef()?.let {
            extractor.bindAdView(it)
        }
    }

    override fun getExtractor(): AdDataHolder<*> {
        return extractor
    }

    override fun getNetworkName(): String {
        return extractor.getPlacementId()
    }

    override fun getAdMetrics(): AdType {
        return extractor.getNetworkDetails()
    }

    override fun getState(): CreativeType {
        return extractor.getCreativeType()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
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

    override fun getPlacement(): Void? {
        return null
    }
    override fun getSdkVersion(): Void? {
        return null
    }

    override fun getNoAdData(): Void? {
        return null
    }
}
