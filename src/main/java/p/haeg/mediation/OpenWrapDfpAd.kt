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
        // Held weakly so this wrapper does not keep the ad object alive.
        this.hierarchyRef = WeakReference(adObject)
    }

    override fun getAdSdk(): AdSdk = AdSdk.OPEN_WRAP_DFP

    override fun getContainerView(): ViewGroup? {
        return mediatorExtraData.getContainerView() as? ViewGroup
    }

    override fun getAdView(): Any? = null

    override fun getAdData(): Any? = null

    /**
     * Once the impression is tracked, the extractor drops its ad object reference.
     */
    override fun trackImpression() {
        extractor.clearAdObject()
    }

    override fun getMediatorName(): String? = mediatorExtraData.mediatorName

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    /**
     * Reports no foreground awareness, whatever activity list was passed.
     */
    override fun isForegroundAware(): Boolean = false

    override fun getAdNetworkName(): String? = extractor.adUnitId

    override fun extractAdId(objectToSearch: Any?): String? =
        extractor.creativeId

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getAdSize(): AdSize = mediatorExtraData.getAdSize(adFormat)

    override fun onAdLoaded(data: Any?) {

        // Binding is skipped when no hierarchy reference exists.
        extractor.bindAdView(
            hierarchyRef ?: return
        )
    }

    override fun getAdType(): AdType {
        return extractor.getAdFormatType()
    }

    override fun getState(): AdState {
        return extractor.getState()
    }

    override fun getExtractor(): AdDataHolder<*> {
        return extractor
    }

    override fun getAdKey(): String {
        return extractor.placementId
    }

    override fun release() {
        // The base release runs first, then the extractor and mediator data are cleared.
        super.release()
        extractor.clearData()
        mediatorExtraData.clearData()
    }
}
