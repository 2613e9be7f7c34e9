/*
 * Builds the BidMachine interstitial handler. It loads creative data from the loaded ad into a
 * BidMachineAdHandler, stores that handler as the params' adController, and picks the second
 * adapter when the data is VAST.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        return (AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdConfigParser2)?.let {
            val adData = BidMachineAdHandler(AdFormat.INTERSTITIAL, it)
            adData.loadCreativeData(WeakReference(adNetworkParams.loadedAd))
            adNetworkParams.adController = adData

            when (adData.isVast()) {
                true -> BidMachineInterstitialAdapter2(adNetworkParams)
                else -> BidMachineInterstitialAdapter(adNetworkParams)
            }
        } ?: run {
            BidMachineInterstitialAdapter(adNetworkParams)
        }
    }
}
