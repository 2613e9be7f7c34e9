/*
 * Adapts a Yandex ad for the foreground ad base and holds the ad object only through a weak
 * hierarchy reference. Creative data comes from the extractor, which onAdLoaded fills from that
 * reference. Mediation details such as unit ids, the mediator SDK and the container view come from
 * mediatorExtraData. release drops the reference and clears both sources.
 */
package adsdk.core.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import p.haeg.mediation.AdAdapter2
import p.haeg.mediation.AdDataExtractor
import p.haeg.mediation.AdDataHolder
import p.haeg.mediation.AdSize
import p.haeg.mediation.AdType
import p.haeg.mediation.EventBus
import p.haeg.mediation.CreativeType
import p.haeg.mediation.ForegroundAdBase
import p.haeg.mediation.MediatorExtraData

internal class YandexAdAdapter(
    ad: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdDataExtractor<Any>,
    eventBus: EventBus,
) : ForegroundAdBase(classNameList, eventBus), AdAdapter2 {

    init {
        // The weak reference means this adapter does not by itself keep the ad object reachable.
        setHierarchyRef(WeakReference(ad))
    }

    override fun resolveAdId(objectToSearch: Any?): String {
        var creativeId = extractor.getCreativeId()
        // An empty extracted id, for example before onAdLoaded has run, falls back to
        // getCidIfSdkMatches with the mediator and Yandex SDKs, and a null from that call becomes
        // "".
        if (creativeId.isEmpty()) {
            creativeId = mediatorExtraData.getCidIfSdkMatches(getMediatorSdk(), getAdSdk()) ?: ""
        }
        return creativeId
    }

    override fun onAdLoaded(data: Any?) {
        // Nothing is extracted once release has set the reference to null.
        getHierarchyRef()?.let {
            extractor.extractCreativeId(it)
        }
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.YANDEX
    }

    fun getNetworkName(): String {
        return ""
    }

    fun getMediatorPlacementId(): String? {
        return mediatorExtraData.getNetworkUnitId()
    }

    override fun getState(): CreativeType {
        return extractor.getCreativeType()
    }

    override fun getAdSize(): AdSize {
        return AdSize(adFormat)
    }

    override fun getDataHolder(): AdDataHolder<Any> {
        return extractor
    }

    override fun getAdType(): AdType? {
        return extractor.getNetworkDetails()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.getAdUnitId()
    }

    override fun getPlacementId(): String? {
        // Extractor data that is not a String gives null here, and the same holds in
        // getCreativeDetails.
        return extractor.getData() as? String
    }

    fun getVoidValue(): Void? {
        return null
    }

    fun getCreativeDetails(): String? {
        return extractor.getData() as? String
    }

    override fun getContainerView(): ViewGroup? {
        // This is null unless the mediator's ad object is returned and is a ViewGroup.
        return mediatorExtraData.getAdObjectIfAlive() as? ViewGroup
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.getMediatorSdk()
    }

    fun resetAdObject() {
        extractor.clearData()
    }

    override fun release() {
        // The base release runs first, then the reference, the extracted data and the mediator
        // data are cleared in that order.
        super.release()
        setHierarchyRef(null)
        extractor.clearData()
        mediatorExtraData.release()
    }
}
