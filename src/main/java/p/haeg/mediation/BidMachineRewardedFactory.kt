/*
 * Chooses the BidMachine rewarded adapter. Without an AdConfigParser2 config it returns the plain
 * adapter at once. Otherwise it builds a handler, loads creative data, stores the handler on the
 * params, and returns the VAST adapter for VAST creatives.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineRewardedFactory : AdFactory {

    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        // The elvis operator returns early here, so in that case no handler is created and
        // adController is left untouched.
        val config = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? AdConfigParser2 ?:
        return BidMachineRewardedAdapter(adNetworkParams)

        val adHandler = BidMachineAdHandler(
            adFormat = AdFormat.REWARDED,
            config = config,
        )
        // A weak reference is used, so the handler does not keep the loaded ad alive.
        adHandler.loadCreativeData(WeakReference(adNetworkParams.loadedAd))
        // The handler is stored on the params before either adapter is constructed from them.
        adNetworkParams.adController = adHandler

        return if (adHandler.isVast()) {
            BidMachineVastRewardedAdapter(adNetworkParams)
        } else {
            BidMachineRewardedAdapter(adNetworkParams)
        }
    }
}
