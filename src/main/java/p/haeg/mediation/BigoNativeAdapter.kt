/*
 * Supplies the handle and ad object for a Bigo native ad. createHandle pairs native callbacks with
 * a BigoAdAdapter built around referent. getAdObject chooses by mediator: under MAX it runs
 * NativeAdHelper.prepare and then resolves the Bigo NativeAd by reflection, under AdMob or GAM it
 * resolves without preparing, and for any other mediator it returns the loaded ad unchanged.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import sg.bigo.ads.api.NativeAd

internal class BigoNativeAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun createHandle(): AdInfoPair = AdInfoPair(
        NativeAdCallbacks(),
        BigoAdAdapter(
            ad = referent,
            classNameList = null,
            adFormat = AdFormat.NATIVE,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            extractor = BigoNativeAd(),
            eventBus = adNetworkParams.eventBus
        )
    )

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX -> getBigoNativeAdWithVolume()
        AdSdk.ADMOB, AdSdk.GAM -> getBigoNativeAd()
        else -> adNetworkParams.loadedAd
    }

    /**
     * No separate adapter object is created for this network.
     */
    override fun createAdapter(): Nothing? = null


    private fun getBigoNativeAd(): Any? {
        // Returns null when the Bigo SDK class is absent, before any config is read.
        if (!AdUtils.isClassAvailable("sg.bigo.ads.api.NativeAd")) return null

        // A hard cast: a config of any other type throws ClassCastException here instead of
        // returning null.
        val bigoConfig = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.BIGO_ADS,
            AdFormat.NATIVE
        ) as BigoNativeAdConfig
        return ReflectionUtils3.resolve(
            ReflectionId.BIGO_NATIVE_OBJECT,
            NativeAd::class.java,
            adNetworkParams.loadedAd,
            bigoConfig.obj.md
        )
    }

    private fun getBigoNativeAdWithVolume(): Any? {
        // Preparation runs first, even when the class check below then returns null.
        NativeAdHelper.prepare(adNetworkParams)
        if (!AdUtils.isClassAvailable("sg.bigo.ads.api.NativeAd")) return null

        val bigoConfig = AdConfigManager.getDefaultInstance().getAdapter(
            AdSdk.BIGO_ADS,
            AdFormat.NATIVE
        ) as BigoNativeAdConfig
        return ReflectionUtils3.resolve(
            ReflectionId.BIGO_NATIVE_OBJECT,
            NativeAd::class.java,
            adNetworkParams.loadedAd,
            bigoConfig.obj.md
        )
    }


}
