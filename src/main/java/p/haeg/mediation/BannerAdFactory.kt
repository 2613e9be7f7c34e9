/*
 * Picks the handler for a loaded banner ad by the data type its request reports: VAST gets a
 * player adapter, any other type a banner adapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BannerAdFactory : AdFactory {
    override fun create(
        adNetworkParams: AdNetworkParams,
    ): AdNetworkHandler {
        val adDataRequest = AdDataRequest(AdFormat.BANNER).apply {
            setAdReference(WeakReference(adNetworkParams.loadedAd))
            // The request is stored on the params before either adapter is built, so the adapter
            // can read it as adController.
            adNetworkParams.adController = this
        }
        return when (adDataRequest.getAdDataType()) {
            AdDataType.VAST -> OpenWrapPlayerAdapter(adNetworkParams)
            else -> PubMaticBannerAdapter(adNetworkParams)
        }
    }
}
