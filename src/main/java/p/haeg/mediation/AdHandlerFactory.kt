/*
 * Builds a handler for a loaded ad. adFlag picks a JSON or network data extractor, the ad is
 * handed to it through a weak reference, and the content type it detects picks the adapter class.
 * When the extractor already yields creative details, these go into adListenerHolder and no
 * handler is returned.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class AdHandlerFactory: AdFactory {

    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        val adHandler: AdDataExtractor<*> = if (adNetworkParams.adFlag) {
            JsonAdContent(AdFormat.REWARDED)
        } else {
            NetworkAdContent(adNetworkParams.mediatorExtraData.mediatorSdk)
        }
        // adFlag pairs mediatedAd with the JSON extractor and loadedAd with the network one. The
        // weak reference does not keep the ad alive.
        adHandler.extractCreativeId(WeakReference(if (adNetworkParams.adFlag) adNetworkParams.mediatedAd else adNetworkParams.loadedAd))
        // This check comes before adController is assigned, so on this early return the params
        // keep whatever controller they already had.
        adHandler.getCreativeDetails()?.let {
            adNetworkParams.adListenerHolder = it
            return null
        }
        adNetworkParams.adController = adHandler
        // MRAID and UNKNOWN share one wrapper. The when has no else branch, so a new AdDataType
        // value needs a branch here.
        return when (adHandler.getAdFormatType()) {
            AdDataType.JSON -> {
                UnityRewardedAdapter(adNetworkParams)
            }

            AdDataType.VAST -> {
                VastAdapter(adNetworkParams)
            }

            AdDataType.MRAID -> {
                UnityRewardedAdWrapper(adNetworkParams)
            }

            AdDataType.UNKNOWN -> {
                UnityRewardedAdWrapper(adNetworkParams)
            }
        }
    }

}
