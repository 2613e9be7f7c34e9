/*
 * Adapts a full-screen ad to the ForegroundAdBase contract. The mediator SDK, ad unit id and size
 * come from the mediator's extra data. The ad type, creative state, creative id and payload come
 * from the network extractor, which getDataHolder also hands out. The ad object is held only
 * through a weak reference, so onAdLoaded does nothing once that object has been collected.
 * release drops the reference and empties the extractor.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Tracks one Vungle full-screen ad for its handler: the ad is held weakly, and the creative data
 * comes from the extractor that the factory filled.
 */
class VungleDisplayParams(
    adReference: Any?,
    adViewNameReferences: List<String>?,
    private val mediatedExtractor: MediatorExtraData,
    private val adFormat: AdFormat,
    val adNetworkExtractor: AdDataExtractor<Any>,
    adapterReference: EventBus?
) : ForegroundAdBase(adViewNameReferences, adapterReference) {

    init {
        // A null ad gives a null reference, which makes every later onAdLoaded return at once.
        setHierarchyRef(adReference?.let { WeakReference(it) })
    }

    /**
     * Reads the ad into a Vungle extractor that has no payload yet; other extractors were read by
     * their factory.
     */
    override fun onAdLoaded(ad: Any?) {
        // The ad argument is ignored; the object parsed is the one captured at construction,
        // wrapped in a new weak reference for the extractor.
        val adRef = getHierarchyRef() ?: return
        (adNetworkExtractor as? VungleMetaDataExtractor)?.parseAdView(WeakReference(adRef.get()))
    }

    override fun getAdSdk(): AdSdk = AdSdk.VUNGLE

    override fun getMediatorSdk(): AdSdk = mediatedExtractor.mediatorSdk

    override fun getAdUnitId(): String = mediatedExtractor.adUnitId

    override fun getAdSize(): AdSize = mediatedExtractor.getSizeConfig(adFormat)

    override fun getAdType(): AdType? = adNetworkExtractor.getNetworkDetails()

    override fun getState(): CreativeType = adNetworkExtractor.getCreativeType()

    override fun getDataHolder(): AdDataHolder<Any> = adNetworkExtractor

    override fun resolveAdId(adObject: Any?): String = adNetworkExtractor.getCreativeId()

    override fun release() {
        // The base release runs first. Then the weak reference is cleared and dropped, so
        // onAdLoaded returns at once from now on, and the extractor's data is emptied.
        super.release()
        getHierarchyRef()?.clear()
        setHierarchyRef(null)
        adNetworkExtractor.clearData()
    }
}
