/*
 * Picks and builds the interstitial handler for an ad, or returns null when the controller already
 * yields creative details.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class DefaultAdResolver : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        // adFlag chooses both the controller type and which ad it reads: mediatedAd when true,
        // loadedAd when false.
        val controller = if (adNetworkParams.adFlag)
            JsonAdContent(AdFormat.INTERSTITIAL)
        else
            NetworkAdContent(adNetworkParams.mediatorExtraData.mediatorSdk)

        controller.extractCreativeId(
            WeakReference(if (adNetworkParams.adFlag) adNetworkParams.mediatedAd else adNetworkParams.loadedAd)
        )

        // Non-null details are stored as the listener holder and end the call with null, so
        // adController is left unset in that case.
        controller.getCreativeDetails()?.let {
            adNetworkParams.adListenerHolder = it
            return null
        }

        adNetworkParams.adController = controller

        // Exhaustive, so a new AdDataType fails to compile here.
        return when (controller.getAdFormatType()) {
            // For example, VAST maps to UnityInterstitialAd, while MRAID and UNKNOWN share
            // UnityInterstitialAdapter2.
            AdDataType.JSON -> UnityInterstitialAdapter(adNetworkParams)
            AdDataType.VAST -> UnityInterstitialAd(adNetworkParams)
            AdDataType.MRAID, AdDataType.UNKNOWN -> UnityInterstitialAdapter2(adNetworkParams)
        }
    }
}
