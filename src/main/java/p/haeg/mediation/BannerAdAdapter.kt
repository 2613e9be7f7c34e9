/*
 * Supplies the banner handler from a new BannerMediator, returns no handle, and chooses the ad
 * object to inspect. For MAX, AdMob and GAM mediation the loaded ad is passed through
 * VungleAdFactory with the banner format and the Vungle banner reflection id. For any other SDK
 * the loaded ad is returned as is.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Adapter that resolves the correct banner view depending on SDK.
 */
class BannerAdAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun createAdapter(): AdNetworkHandler = BannerMediator().create(getParams())

    override fun createHandle(): Any? = null

    override fun getAdObject(): Any? = when (getParams().mediatorExtraData.mediatorSdk) {
        AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> VungleAdFactory.createVungleAd(
            getParams().loadedAd,
            AdFormat.BANNER,
            ReflectionId.VUNGLE_BANNER_OBJECT
        )

        else -> getParams().loadedAd
    }

    fun getParams(): AdNetworkParams = adNetworkParams
}
