/*
 * Adapts the AdAdapter2 contract for one native ad. The identity getters read the mediator extra
 * data, while the ad id and data holder come from the data source, which holds data only after
 * onAdLoaded. release clears the source before releasing the extra data.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Tracks an AdMob/GAM native ad: on load, the data source reads the ad's JSON, looking for the
 * unified native object first.
 */
open class AdMobNativeExtractor(
    private val adSdk: AdSdk,
    private val extraData: MediatorExtraData,
    private val dataSource: AdMobNativeDataSource
) : AdAdapter2 {

    /** Custom-format extractors look for the custom-format object first. */
    protected open val customFormatFirst: Boolean = false

    override fun getAdSdk(): AdSdk = adSdk

    override fun getMediatorSdk(): AdSdk = extraData.mediatorSdk

    override fun getAdUnitId(): String? = extraData.adUnitId

    override fun getAdType(): AdType = AdType.NATIVE_AD

    override fun getBiddingId(): String? = extraData.bidResponse

    override fun getAdSize(): AdSize? = extraData.getSizeConfig(AdFormat.NATIVE)

    override fun getDataHolder(): AdDataHolder<*> = dataSource

    override fun resolveAdId(adObject: Any?): String = dataSource.getCreativeId()

    override fun onAdLoaded(ad: Any?) {
        // A null ad falls back to the extra data's still-alive ad object; if that is null too,
        // load returns without touching the source.
        dataSource.load(ad ?: extraData.adObjectIfAlive, adSdk, extraData.mediatorSdk, customFormatFirst)
    }

    override fun release() {
        dataSource.clearData()
        extraData.release()
    }
}
