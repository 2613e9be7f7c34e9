/*
 * Adapts an ad object, held by weak reference from construction, to AdAdapter2, reading creative
 * and network details from an AdMetaDataExtractor and unit, size and mediator details from
 * mediatorExtraData. onAdLoaded binds the held reference into the extractor, which the getters
 * then read; resetAd resets the extractor, and release clears the extractor and the extra data
 * after the base release.
 */
package p.haeg.mediation

import android.view.ViewGroup

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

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
        setHierarchyRef(WeakReference(adObject))
    }

    override fun resolveAdId(objectToSearch: Any?): String {
        return extractor.getCreativeId()
    }

    override fun release() {
        super.release()
        extractor.clearData()
        mediatorExtraData.release()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.MYTARGET
    }

    override fun onAdLoaded(data: Any?) {
        getHierarchyRef()?.let {
            // Does nothing when no reference is held.
            extractor.bindAdView(it)
        }
    }

    override fun getDataHolder(): AdDataHolder<*> {
        return extractor
    }

    override fun getHtml(): String? {
        return extractor.getPlacementId()
    }

    override fun getAdType(): AdType {
        return extractor.getNetworkDetails()
    }

    override fun getState(): CreativeType {
        return extractor.getCreativeType()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getSizeConfig(adFormat)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }
    fun resetAd() {
        extractor.reset()
    }
    override fun getContainerView(): ViewGroup? {
        // Null when the object returned by getAdObjectIfAlive is null or is not a ViewGroup.
        return mediatorExtraData.getAdObjectIfAlive() as? ViewGroup
    }

    fun getPlacement(): Void? {
        return null
    }
    fun getSdkVersion(): Void? {
        return null
    }

    fun getNoAdData(): Void? {
        return null
    }
}
