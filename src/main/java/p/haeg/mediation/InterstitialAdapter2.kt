package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class InterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(adNetworkParams, createAdapter(adNetworkParams), isBanner = false) {

    init {
        // Setup runs during construction with no view; the view arrives later through
        // onViewLoaded.
        setupAd(adNetworkParams.ad, adNetworkParams.mediatorExtraData, null)
        val adSession = adNetworkParams.metaDataSource
        renderer.setAdSessionId(adSession?.getAdSessionId())
    }

    override fun onViewLoaded(view: Any?) {
        attachView(view)
    }

    /**
     * The adapter is created only when the view and extra data are present and the metadata source
     * is an AdDataExtractor; otherwise adAdapter stays unset.
     */
    override fun createAdAdapter(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            getAdNetworkParams().metaDataSource?.let {
                if (it is AdDataExtractor<*>) {
                    adAdapter = OpenWrapDfpAd(
                        adView,
                        getAdConfigHolder()?.getFeaturesParams()?.activityClassNameForDisplayList,
                        AdFormat.INTERSTITIAL,
                        mediatorExtraData,
                        it,
                        getEventBus()
                    )
                }
            }
        }
    }

    override fun onActivityDisplayed(activity: Activity?) {
        super.onActivityDisplayed(activity)
        // Published after the base handling so listeners see the activity once display work is
        // done.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    internal companion object Factory {
        fun createAdapter(adNetworkParams: AdNetworkParams): AdConfigHolder {
            val eventBus: EventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.coroutineScope
            // Adds the PubMatic full-screen activity so its display is recognised for this format.
            val customActivityList = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity")
            val mediatorSdk = adNetworkParams.mediatorExtraData.getMediatorSdk()
            val adUnitId = adNetworkParams.mediatorExtraData.getAdUnitId()
            val playerParams = createPlayerParams(adNetworkParams)

            val params = FeaturesParams(
                eventBus = eventBus,
                coroutineScope = scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                activityClassNameForDisplayList = customActivityList,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = mediatorSdk,
                adUnitId = adUnitId,
                playerDataCollector = playerParams
            )
            return AdConfigHolder(params)
        }
        fun createPlayerParams(adNetworkParams: AdNetworkParams): PlayerDataCollector {
            // UNCACHEABLE makes each lookup resolve the player anew instead of reusing a cached
            // reflection path.
            val playerParams = PlayerParams(
                AdSdk.OPEN_WRAP_DFP,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.coroutineScope,
                ReflectionId.UNCACHEABLE,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
            return PlayerDataCollector(playerParams)
        }
    }
}
