/*
 * Prepares an ironSource banner. createAdapter builds an IronSourceBannerSession with the
 * registry's ironSource banner config and reads the creative id from the loaded ad. It then stores
 * the session on the params as their ad controller and returns an IronSourceBannerAd on those
 * params.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Resolver of an ironSource banner: reads the banner's bid data with IronSourceBannerSession and
 * builds the banner handler, IronSourceBannerAd, on it.
 */
class IronSourceBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler {
        val extraData = adNetworkParams.mediatorExtraData
        val session = IronSourceBannerSession(
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER) as? IronSourceBannerFactory,
            extraData.mediatorSdk,
            AdFormat.BANNER,
            extraData.adUnitId
        )
        // The loaded ad is wrapped weakly, and the read runs before the handler is built.
        session.extractCreativeId(WeakReference(adNetworkParams.loadedAd))
        adNetworkParams.adController = session
        return IronSourceBannerAd(adNetworkParams)
    }

    override fun getAdObject(): Any? = adNetworkParams.loadedAd

    override fun createHandle(): Any? = null
}
