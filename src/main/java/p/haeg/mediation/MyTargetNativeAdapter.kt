/*
 * Finds a myTarget NativeAd and pairs a NativeAdJsonConverter with a MyTargetAdAdapter that
 * watches it, using an AdMetaDataExtractor built on the myTarget native config. createAdapter
 * returns null, so all the work is carried by the pair from createHandle. Under GAM, AdMob and MAX
 * the ad is searched for by reflection; under other mediators the loaded ad is used as it is.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd

/**
 * Finds the myTarget native ad behind GAM, AdMob or MAX wrappers. A native ad has no handler: it
 * is watched through its native details, the converter reading its promo banner and the tracker
 * its creative.
 */
class MyTargetNativeAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler? = null

    /**
     * Null when no native ad was found, since there is then nothing to watch.
     */
    override fun createHandle(): AdInfoPair? = referent?.let { nativeAd ->
        AdInfoPair(
            NativeAdJsonConverter(),
            MyTargetAdAdapter(
                nativeAd,
                null,
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                AdMetaDataExtractor(AdFormat.NATIVE, getConfig()),
                adNetworkParams.eventBus
            )
        )
    }

    override fun getAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        // The search depth is the obj md of the native config.
        AdSdk.GAM, AdSdk.ADMOB, AdSdk.MAX -> loadMyTargetNative()
        else -> adNetworkParams.loadedAd
    }

    /**
     * Returns null when the myTarget SDK is absent or no native ad is found in the loaded ad.
     */
    private fun loadMyTargetNative(): Any? {
        if (!AdUtils.isClassAvailable("com.my.target.nativeads.NativeAd")) return null
        // Unlike the Moloco interstitial search, a miss here gives null rather than the loaded ad.
        return ReflectionUtils3.resolve(
            NativeAd::class.java,
            adNetworkParams.loadedAd,
            getConfig()?.obj?.md
        )
    }

    /**
     * The config is looked up on each call; a config of another type gives null, and the search
     * then runs with no depth.
     */
    private fun getConfig(): MyTargetNativeConfig? =
        AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MYTARGET, AdFormat.NATIVE) as? MyTargetNativeConfig
}
