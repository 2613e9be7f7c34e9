/*
 * Wraps an ad object, held only by weak reference, as an AdAdapter2 whose getters read creative
 * and network details from the supplied extractor and unit, size and mediator details from
 * mediatorExtraData. The constructor stores the reference, and onAdLoaded later hands it to the
 * extractor through one of three reading paths chosen by the extractor's runtime type, so
 * extractor-backed getters reflect the ad only after that step. release clears and drops the
 * reference, then releases mediatorExtraData and clears the extractor, after which onAdLoaded
 * finds no reference and does nothing.
 */
package p.haeg.mediation

import android.view.ViewGroup

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class BigoAdAdapter(
    ad: Any?,
    private val classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdDataExtractor<Any>,
    eventBus: EventBus
) : ForegroundAdBase(classNameList, eventBus), AdAdapter2 {

    init {
        // A null ad leaves no reference, so onAdLoaded later skips the extractor entirely.
        setHierarchyRef(ad?.let { WeakReference(it) })
    }

    override fun onAdLoaded(data: Any?) {
        getHierarchyRef()?.let { loadExtractor(it) }
    }

    /**
     * Reads the ad into the extractor; the interstitial extractors were already read by the
     * factory, so reading again keeps their first result.
     */
    private fun loadExtractor(adRef: WeakReference<Any>) {
        // The data-provider branch gets a new WeakReference to the same object, so clearing the
        // adapter's own reference in release does not clear the one the extractor holds; any
        // extractor type not matched falls back to extractCreativeId.
        when (extractor) {
            is BigoNativeAd -> extractor.attachAdView(adRef)
            is BigoAdDataProvider -> extractor.loadAdData(WeakReference(adRef.get()))
            else -> extractor.extractCreativeId(adRef)
        }
    }

    override fun getAdSdk(): AdSdk = AdSdk.BIGO_ADS

    override fun getHtml(): String? = extractor.getPlacementId()

    override fun getAdType(): AdType? {
        return extractor.getNetworkDetails()
    }

    override fun getState(): CreativeType {
        return extractor.getCreativeType()
    }

    override fun getDataHolder(): AdDataHolder<Any> {
        return extractor
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getSizeConfig(adFormat)
    }
    override fun getPlacementId(): String {
        return ""
    }

    override fun getVastContent(): String? {
        return extractor.getAdUnitId()
    }

    override fun resolveAdId(objectToSearch: Any?): String {
        return extractor.getCreativeId()
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getContainerView(): ViewGroup? {
        // Null when the object returned by getAdObjectIfAlive is null or is not a ViewGroup.
        return mediatorExtraData.getAdObjectIfAlive() as? ViewGroup
    }

    fun getNoAdData(): Void? {
        return null
    }

    override fun release() {
        // The base class is released first, then the weak reference is cleared and dropped so that
        // onAdLoaded can no longer reach the ad object.
        super.release()
        getHierarchyRef()?.clear()
        setHierarchyRef(null)
        mediatorExtraData.release()
        extractor.clearData()
    }
}
