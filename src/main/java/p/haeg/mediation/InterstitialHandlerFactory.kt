/*
 * Builds an interstitial adapter after extracting Vungle metadata from the loaded ad. The
 * extractor is stored as adController in every case, and its isReady flag picks
 * VungleInterstitialAdapter over InterstitialLoadAdapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class InterstitialHandlerFactory: AdFactory {

    override fun create(adNetworkParams: AdNetworkParams): AdNetworkAdapter2? {
        val handler = VungleMetaDataExtractor(AdFormat.INTERSTITIAL)
        handler.extractCreativeId(WeakReference(adNetworkParams.loadedAd))
        adNetworkParams.adController = handler
        // isReady is read right after extractCreativeId, so it reflects only what that call found.
        return if (handler.isReady) {
            VungleInterstitialAdapter(adNetworkParams)
        } else {
            InterstitialLoadAdapter(adNetworkParams)
        }
    }
}
