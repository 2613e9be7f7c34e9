package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        // With no BidMachineAdHandler registered for interstitials, this falls back to the
        // non-VAST adapter and leaves loadedAdRef unset.
        return (AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? BidMachineAdHandler)?.let {
            val adData = BidMachineAdData(AdFormat.INTERSTITIAL, it)
            adData.extractCreativeId(WeakReference<Any>(adNetworkParams.loadedAd))
            adNetworkParams.loadedAdRef = adData

            // VAST creatives get their own adapter; a false or any other result uses the plain
            // one.
            when (adData.isVast()) {
                true -> BidMachineVastInterstitialAdapter(adNetworkParams)
                else -> BidMachineInterstitialAdapter(adNetworkParams)
            }
        } ?: run {
            BidMachineInterstitialAdapter(adNetworkParams)
        }
    }
}
