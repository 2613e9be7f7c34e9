/*
 * Prepares a Fyber interstitial in one call. A FyberAdData is built from the Fyber interstitial
 * config, the mediator SDK, the placement id and the interstitial reflection ids, and it is stored
 * on the params as their ad controller. A FyberInterstitial is then returned on those same params.
 * The assignment comes first, so the params already carry the controller when FyberInterstitial
 * receives them.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Builds the Fyber interstitial handler. Fyber full screen ads are checked as VAST, so the VAST
 * controller watches them; it reports the ad as not verified when no VAST content is found.
 * The ad's FyberAdData is set on the params as their ad controller first, where the handler hands
 * it to the interstitial tracker.
 */
class FyberInterstitialFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val extraData = adNetworkParams.mediatorExtraData
        // A registry entry that is not a FyberAdapter2 gives a null config instead of a cast
        // error. The placement id is the extra stored under the key that FyberBannerAdapter2 gives
        // for this mediator.
        adNetworkParams.adController = FyberAdData(
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL) as? FyberAdapter2,
            extraData.mediatorSdk,
            AdFormat.INTERSTITIAL,
            extraData.getExtraOrDefault(FyberBannerAdapter2.getPlacementKey(extraData.mediatorSdk)),
            FyberReflectionIds(
                ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                ReflectionId.FYBER_INTERSTITIAL_CID,
                ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                ReflectionId.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                ReflectionId.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                ReflectionId.FYBER_INTERSTITIAL_VAST_TAG,
                ReflectionId.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                ReflectionId.UNCACHEABLE,
                ReflectionId.FYBER_INTERSTITIAL_TNS_RESPONSE
            )
        )
        return FyberInterstitial(adNetworkParams)
    }
}
