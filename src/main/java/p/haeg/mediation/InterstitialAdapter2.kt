/*
 * Sets up the interstitial adapter for OPEN_WRAP_DFP. The companion builds FeaturesParams from the
 * event bus, scope, one full-screen activity class name, mediator SDK, ad unit and a VAST player
 * adapter, and passes them to the base class at construction. The init block then feeds the
 * already loaded ad through handleAdResult and gives the renderer the session id. bindAd wraps the
 * ad view in an OpenWrapDfpAd when the controller is an AdDataExtractor. A displayed activity is
 * forwarded on the event bus as player data ready.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class InterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createAdapter(adNetworkParams), false) {

    init {
        // The base class is fully constructed before this block runs, so handleAdResult and
        // renderer are usable here. The session id is null when there is no controller.
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
        val adSession = adNetworkParams.adController
        renderer.setAdSessionId(adSession?.getAdSessionId())
    }

    override fun onAdLoaded(view: Any?) {
        super.onAdLoaded(view)
    }

    /**
     * Nothing is bound when the view or extra data is null, or when the controller is not an
     * AdDataExtractor, so adAdapter keeps its earlier value.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            adNetworkParams.adController?.let {
                if (it is AdDataExtractor<*>) {
                    // The is-check covers only the raw type, so the cast to AdDataExtractor<Any>
                    // is unchecked.
                    adAdapter = OpenWrapDfpAd(
                        adView,
                        features?.featuresParams?.displayActivityClassNameList,
                        AdFormat.INTERSTITIAL,
                        mediatorExtraData,
                        it as AdDataExtractor<Any>,
                        eventDispatcher
                    )
                }
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The activity itself is the payload of ON_AD_PLAYER_DATA_READY, published after the base
        // handler returns.
        eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    internal companion object Factory {
        /**
         * This runs in the superclass constructor's argument list, before the instance exists, so
         * it may rely only on adNetworkParams.
         */
        fun createAdapter(adNetworkParams: AdNetworkParams): AdConfigHolder {
            val eventBus: EventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val customActivityList = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity")
            val mediatorSdk = adNetworkParams.mediatorExtraData.getMediatorSdk()
            val adUnitId = adNetworkParams.mediatorExtraData.getAdUnitId()
            val playerParams = createPlayerParams(adNetworkParams)

            val params = FeaturesParams(
                eventBus = eventBus,
                coroutineScope = scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                displayActivityClassNameList = customActivityList,
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = mediatorSdk,
                adUnitId = adUnitId,
                playerMuter = playerParams
            )
            return AdConfigHolder(params)
        }
        fun createPlayerParams(adNetworkParams: AdNetworkParams): PlayerViewAdapter {
            // The arguments are positional and must follow the PlayerParams constructor order; the
            // player config owner is AD.
            val playerParams = PlayerParams(
                AdSdk.OPEN_WRAP_DFP,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.scope,
                ReflectionId.UNCACHEABLE,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
            return PlayerViewAdapter(playerParams)
        }
    }
}
