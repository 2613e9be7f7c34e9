package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * OpenWrap interstitial entry: the loaded ad is used as it is, and its handler is picked by the
 * type of data the request reads from it, as for OpenWrap banners.
 */
class OpenWrapDfpInterstitialAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    /**
     * The request is registered on the params before the data type is read, so the handler built
     * here finds it there.
     */
    override fun createAdapter(): AdNetworkHandler {
        val adDataRequest = AdDataRequest(AdFormat.INTERSTITIAL).apply {
            setAdReference(WeakReference(adNetworkParams.loadedAd))
            adNetworkParams.adController = this
        }
        return when (adDataRequest.getAdDataType()) {
            AdDataType.VAST -> InterstitialAdapter2(adNetworkParams)
            else -> PubmaticInterstitialAdapter(adNetworkParams)
        }
    }

    override fun getAdObject(): Any? = adNetworkParams.loadedAd

    override fun createHandle(): Nothing? = null
}
