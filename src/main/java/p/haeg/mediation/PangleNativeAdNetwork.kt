/*
 * Tracks Pangle native ads. A PAGNativeAd is pulled out of the loaded ad when AdMob, GAM or MAX
 * mediated it. For any other mediator the loaded ad is used as is. createHandle then pairs a
 * native data extractor with a banner tracker whose format follows the ad's media type. No adapter
 * is created for this network.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData

//NATIVE
internal class PangleNativeAdNetwork(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun createAdapter() = null

    /**
     * A video media type gives NATIVE_VAST and any other type gives NATIVE_AD. When the referent
     * is not a PAGNativeAd, both halves of the pair are null.
     */
    override fun createHandle(): AdInfoPair {
        (referent as? PAGNativeAd)?.let { ad ->
            val nativeFormat = if (ad.nativeAdData?.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
                AdType.NATIVE_VAST
            } else {
                AdType.NATIVE_AD
            }

            return AdInfoPair(
                PangleNativeDataExtractor(),
                PangleBannerTracker(
                    mediatorExtraData = adNetworkParams.mediatorExtraData,
                    nativeFormatClass = nativeFormat,
                    adFormat = AdFormat.NATIVE,
                    metaDataExtractor = PangleNativeAdWrapper(ad),
                    classNameList = null,
                    eventBus = adNetworkParams.eventBus
                )
            )
        }
        return AdInfoPair(null, null)
    }

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB,
        AdSdk.GAM,
        AdSdk.MAX,
            -> loadPangleNativeAd()

        else -> adNetworkParams.loadedAd
    }

    fun loadPangleNativeAd(): Any? {
        // The class check comes first so that PAGNativeAd is not touched when the Pangle SDK is
        // absent. In that case null is returned.
        if (!AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            return null
        }
        val config =
            (AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.PANGLE,
                AdFormat.NATIVE
            ) as PangleNativeConfig)
        // Pulls the PAGNativeAd out of the mediator's loaded ad by reflection.
        return ReflectionUtils3.resolve(
            refId = ReflectionId.PANGLE_NATIVE_OBJECT,
            targetClassToCast = PAGNativeAd::class.java,
            classFromWhichToExtract = adNetworkParams.loadedAd,
            md = 3
        )
    }


}
