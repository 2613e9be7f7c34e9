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
        setHierarchyRef(WeakReference(adContainerView))
    }

    override fun getSdk(): AdSdk {
        return AdSdk.ADMOB
    }

    override fun clearExtractor() {
        metaDataExtractor?.clearData()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getPlacementId(): String? {
        return metaDataExtractor?.getPlacementId()
    }

    override fun getAdSource(): String? {
        return null
    }

    override fun getAdFormatName(): String? {
        return mediatorExtraData.getAdFormatName()
    }

    override fun onAdLoaded(adView: Any?) {
        // Extraction runs only while the hierarchy reference still holds its object.
        getHierarchyRef()?.let {
            metaDataExtractor?.extractAdObject(it)
        }
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getContainer(): Any? {
        return null
    }

    override fun getMetaDataExtractor(): AdDataExtractor<Any>? {
        return metaDataExtractor
    }

    /**
     * Drops the extractor after base cleanup, so later placement or creative lookups fall back to
     * null or mediator data.
     */
    override fun release() {
        super.release()
        metaDataExtractor = null
        mediatorExtraData.clear()
    }

    fun resolveAdObject(adContainerView: Any?): Any? {
        // For LevelPlay, IronSource and MAX the passed container wins over the stored hierarchy
        // object; for every other mediator the stored object wins.
        return when (mediatorExtraData.mediatorSdk) {
            AdSdk.LEVELPLAY,
            AdSdk.IRONSOURCE,
            AdSdk.MAX -> adContainerView ?: getHierarchyObject()

            else -> getHierarchyObject() ?: adContainerView
        }
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
    }

    /**
     * The extractor's creative id comes first, then the mediator's id. Never returns null: if both
     * are null or empty, the result is an empty string.
     */
    override fun findAdValue(adViewToSearch: Any?): String? {
        metaDataExtractor?.let { extractor ->
            val creativeId = extractor.extractCreativeId(resolveAdObject(adViewToSearch))
            if (!creativeId.isNullOrEmpty()) {
                return creativeId
            }
        }
        val fallbackId = mediatorExtraData.getCreativeId(getMediatorSdk(), getSdk())
        if (!fallbackId.isNullOrEmpty()) {
            return fallbackId
        }
        return ""
    }
}
