/*
 * Rewarded ad adapter for OpenWrap DFP ads. The companion object builds its feature config before
 * the instance exists: a fullscreen display activity name plus a VAST player volume tracker. At
 * construction the loaded ad is handled and the controller's ad session id is handed to the
 * renderer. bindAd wraps the view in an OpenWrapDfpAd. Both the shown and activity-displayed
 * callbacks feed the event bus.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class RewardedAdNetworkAdapter2(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams = adNetworkParams,
    adConfigHolder = RewardedParamsFactory.createRewardedAd(adNetworkParams),
    sdkInformationProvider = false
) {

    init {
        handleAdResult(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
        // Runs after handleAdResult, and gets null when there is no ad controller.
        renderer.setAdSessionId(adNetworkParams.adController?.getAdSessionId())
    }

    override fun onAdShown(view: Any?) {
        handleAdShown(view)
    }

    /**
     * If the view, the extra data or a controller that is an AdDataExtractor is missing, adAdapter
     * is left as it was.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adView?.let {
            mediatorExtraData?.let {
                (getAdNetworkParams().adController as? AdDataExtractor<*>)?.let { adExtractor ->
                    adAdapter = OpenWrapDfpAd(
                        innerAdObject = adView,
                        dfpDisplayActivityClassNames = getAdConfigHolder()?.adFeaturesParams?.dfpDisplayActivityClassNames,
                        adFormat = AdFormat.REWARDED,
                        mediatorExtraData = mediatorExtraData,
                        adExtractor = adExtractor,
                        renderer = getEventBus()
                    )
                }
            }
        }
    }

    /**
     * The base handling runs first, then the activity is published as player data.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * Its functions are used in the superclass constructor call, where no instance is available
     * yet.
     */
    companion object RewardedParamsFactory {
        fun createRewardedAd(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                adFeaturesParams = adNetworkParams.run {
                    FeaturesParams(
                        eventBus = eventBus,
                        scope = scope,
                        sdkName = AdSdk.OPEN_WRAP_DFP,
                        dfpDisplayActivityClassNames = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                        adFormat = AdFormat.REWARDED,
                        mediatorSdk = mediatorExtraData.mediatorSdk,
                        mode = mediatorExtraData.mode,
                        playerVolumeProvider = createPlayerConfig(adNetworkParams)
                    )
                }
            )
        }

        /**
         * Builds a REWARDED VAST volume tracker with an UNCACHEABLE reflection id and the AD
         * config owner; the two dispatchers are passed by position.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams): PlayerVolumeTracker = PlayerVolumeTracker(
            PlayerParams(
                sdkName = AdSdk.OPEN_WRAP_DFP,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.VAST,
                scope = adNetworkParams.scope,
                reflectionId = ReflectionId.UNCACHEABLE,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
        )
    }
}
