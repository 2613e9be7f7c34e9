/*
 * Tracks a banner ad placed through a mediator. Ids, sizes and network values come from the
 * MediatorExtraData it holds, and ad metadata comes from an optional AdDataExtractor. The
 * container view is held weakly from construction. When onAdLoaded runs, that container is handed
 * to the extractor. resolveAdId then asks the extractor for a creative id before falling back to
 * the mediator data. release drops the extractor and releases the mediator data, so later calls
 * that read the extractor, such as getPlacementId, get null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdMobBannerAdapter(
    adContainerView: Any?,
    classNames: List<String>?,
    eventBus: EventBus?,
    private val adFormat: AdFormat,
    private var mediatorExtraData: MediatorExtraData,
    private var metaDataExtractor: AdDataExtractor<Any>?,
): ForegroundAdBase(classNames, eventBus) {

    init {
        // A WeakReference does not keep the container view from being collected, so
        // getHierarchyRef can later yield null.
        setHierarchyRef(WeakReference(adContainerView))
    }

    override fun getAdSdk(): AdSdk {
        // AdMob and GAM ads share this tracker; the network is the one the selector resolved.
        return mediatorExtraData.adNetworkSdk
    }

    fun clearExtractor() {
        metaDataExtractor?.clearData()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getPlacementId(): String? {
        return metaDataExtractor?.getPlacementId()
    }

    fun getAdSource(): String? {
        return null
    }

    fun getAdFormatName(): String? {
        return mediatorExtraData.adFormat.name
    }

    override fun onAdLoaded(adView: Any?) {
        getHierarchyRef()?.let {
            metaDataExtractor?.extractAdObject(it)
        }
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    fun getContainer(): Any? {
        return null
    }

    override fun getDataHolder(): AdDataExtractor<Any>? {
        return metaDataExtractor
    }

    override fun release() {
        super.release()
        metaDataExtractor = null
        mediatorExtraData.release()
    }

    fun resolveAdObject(adContainerView: Any?): Any? {
        // LevelPlay, IronSource and MAX prefer the view passed in and fall back to the container
        // object; every other mediator prefers the container object and falls back to the view.
        return when (mediatorExtraData.mediatorSdk) {
            AdSdk.LEVELPLAY,
            AdSdk.IRONSOURCE,
            AdSdk.MAX -> adContainerView ?: getContainerObject()

            else -> getContainerObject() ?: adContainerView
        }
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getSizeConfig(adFormat)
    }

    override fun resolveAdId(adViewToSearch: Any?): String? {
        metaDataExtractor?.let { extractor ->
            val creativeId = extractor.extractCreativeId(resolveAdObject(adViewToSearch))
            if (!creativeId.isNullOrEmpty()) {
                return creativeId
            }
        }
        // This is reached when the extractor is absent or yields a null or empty creative id. If
        // this lookup is also null or empty, the method returns an empty string rather than null.
        val fallbackId = mediatorExtraData.getCidIfSdkMatches(getMediatorSdk(), getAdSdk())
        if (!fallbackId.isNullOrEmpty()) {
            return fallbackId
        }
        return ""
    }
}
