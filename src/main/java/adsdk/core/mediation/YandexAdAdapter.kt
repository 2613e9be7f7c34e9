package adsdk.core.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import p.haeg.mediation.AdAdapter2
import p.haeg.mediation.AdDataExtractor
import p.haeg.mediation.AdDataHolder
import p.haeg.mediation.CreativeType
import p.haeg.mediation.ForegroundAdBase
import p.haeg.mediation.MediatorExtraData

internal class YandexAdAdapter(
    ad: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdDataExtractor<Any>,
    eventBus: AdEventBus,
) : ForegroundAdBase(classNameList, eventBus), AdAdapter2 {

    init {
        // The ad is held weakly so this adapter does not keep it alive.
        hierarchyRef = WeakReference(ad)
    }

    override fun extractCreativeId(objectToSearch: Any?): String {
        var creativeId = extractor.getCreativeId()
        // Mediator data is used only when the extractor has no creative id; a null there becomes
        // empty.
        if (creativeId.isEmpty()) {
            creativeId = mediatorExtraData.getCreativeId(mediatorSdk, adNetworkSdk) ?: ""
        }
        return creativeId
    }

    override fun onAdLoaded(data: Any?) {
        // Nothing is extracted if the ad reference was already released.
        hierarchyRef?.let {
            extractor.extractCreativeId(it)
        }
    }

    override fun getAdNetworkSdk(): AdSdk {
        return AdSdk.YANDEX
    }

    override fun getNetworkName(): String {
        return ""
    }

    override fun getMediatorPlacementId(): String? {
        return mediatorExtraData.getPlacementId()
    }

    override fun getCreativeType(): CreativeType {
        return extractor.getCreativeType()
    }

    override fun getAdSize(): AdSizeInfo {
        return AdSizeInfo(adFormat)
    }

    override fun getAdDataHolder(): AdDataHolder<Any> {
        return extractor
    }

    override fun getAdType(): AdFormatType? {
        return extractor.getAdFormatType()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.getAdUnitId()
    }

    override fun getPlacementId(): String? {
        // Placement id and creative details both read the extractor's data, and are null unless it
        // is a String.
        return extractor.getData() as? String
    }

    override fun getVoidValue(): Void? {
        return null
    }

    override fun getCreativeDetails(): String? {
        return extractor.getData() as? String
    }

    override fun getContainerView(): ViewGroup? {
        return mediatorExtraData.getContainerView() as? ViewGroup
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.getMediatorSdk()
    }

    override fun resetAdObject() {
        extractor.resetAdObject()
    }

    override fun release() {
        // Base cleanup runs first, then the ad reference and both data sources are cleared.
        super.release()
        hierarchyRef?.clear()
        hierarchyRef = null
        extractor.clearData()
        mediatorExtraData.clear()
    }
}
