/*
 * Banner network adapter for OpenWrap DFP ads that also sets up a VAST player. The companion
 * builds the feature config, including a player view adapter, before the base class is
 * constructed. The init block then handles the already loaded ad, sets the session id and creates
 * an `ExoPlayerController`. `bindAd` wraps the ad view, `onAdLoaded` publishes player data after
 * the base handling, and `release` frees the controller after the base release.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * `createPlayerParams` lives in the companion because it runs as a superclass constructor
 * argument, before this instance exists.
 */
class OpenWrapPlayerAdapter(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    createPlayerParams(adNetworkParams),
    true
) {

    internal var adRenderer: ExoPlayerController? = null

    init {
        // This runs after the `BaseBannerAdNetwork` constructor, so `renderer` and
        // `eventDispatcher` are available here.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
        renderer.setAdSessionId(adNetworkParams.adController?.adSessionId)
        adRenderer = ExoPlayerController(
            eventDispatcher,
            PlayerParams(
                AdSdk.OPEN_WRAP_DFP, AdFormat.BANNER, AdDataType.VAST, adNetworkParams.scope, ReflectionId.UNCACHEABLE
            )
        )
    }

    override fun release() {
        super.release()
        adRenderer?.release()
        adRenderer = null
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Binding happens only when both arguments are non-null and the controller is an
        // `AdDataExtractor`; otherwise `adAdapter` is left unchanged.
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.adController as? AdDataExtractor<Any>)?.let { mediatorAdController ->
                adAdapter = OpenWrapDfpAd(
                    adView,
                    features?.featuresParams?.displayActivityClassNameList,
                    AdFormat.BANNER,
                    mediatorExtraData,
                    mediatorAdController,
                    eventDispatcher
                )
            }
        }
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Publishing after the base `onAdLoaded` means listeners receive the view only after the
        // base handling has run.
        adNetworkParams.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    companion object Factory {
        fun createPlayerParams(adNetworkParams: AdNetworkParams): AdConfigHolder {
            val config = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.OPEN_WRAP_DFP,
                listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                createPlayerConfig(adNetworkParams),
            )
            return AdConfigHolder(config)
        }

        /**
         * Builds the same player parameters as the init block, adding the Default and Main
         * dispatchers and the AD config owner.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PlayerViewAdapter {
            return PlayerViewAdapter(
                PlayerParams(
                    AdSdk.OPEN_WRAP_DFP,
                    AdFormat.BANNER,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD
                )
            )
        }
    }
}
