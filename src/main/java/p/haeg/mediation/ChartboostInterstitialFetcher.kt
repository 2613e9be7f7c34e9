/*
 * Resolves the full-screen ad object for a Chartboost interstitial according to the mediator that
 * delivered it, and supplies the video player handler as its adapter. For AdSdk.MAX it also
 * records in adFlag and mediatedAd whether a bid response was found, before resolving the ad. The
 * md value comes from the interstitial adapter config, looked up on each access, so a missing or
 * differently typed config passes null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class ChartboostInterstitialFetcher(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler {
        return VideoPlayerFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any?
        = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                ChartboostAdHelper.resolveFullScreenAd(
                    adNetworkParams.loadedAd,
                    chartboostAdData?.genericConfig?.md
                )
            }

            AdSdk.MAX -> {
                findChartboostAd()
            }

            else -> adNetworkParams.loadedAd
        }

    override fun createHandle(): Void?
        = null

    private fun findChartboostAd(): Any? {
        val bidResponse = MaxAdHelper.getBidResponse(adNetworkParams.loadedAd)

        // Both fields are always written, so a mediated ad left from an earlier call is cleared
        // when no bid response is found.
        if (bidResponse != null) {
            adNetworkParams.adFlag = true
            adNetworkParams.mediatedAd = bidResponse
        } else {
            adNetworkParams.adFlag = false
            adNetworkParams.mediatedAd = null
        }
        return ChartboostAdHelper.resolveFullScreenAd(
            adNetworkParams.loadedAd,
            chartboostAdData?.genericConfig?.md
        )
    }

    private val chartboostAdData: VastAdController?
        get() = (
                AdConfigManager.getDefaultInstance().getAdapter(
                    AdSdk.CHARTBOOST,
                    AdFormat.INTERSTITIAL
                ) as? VastAdController)
}
