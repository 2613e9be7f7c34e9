package p.haeg.mediation

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk

internal class GamAdWrapper(private val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun getNullAd() = null

    /**
     * For GAM the loaded ad is searched for a FrameLayout up to depth 6; other SDKs return the
     * loaded ad directly.
     */
    override fun getAdObject(): Any? {
        return when (adNetworkParams.getAdObject().toAdSdk()) {
            AdSdk.GAM -> createGamFrameLayout()
            else -> adNetworkParams.getLoadedAd()
        }
    }

    override fun getAdNetworkParams() = adNetworkParams

    override fun createAdWrapper(): AdWrapper? {
        val adWrapper = AdWrapper(adNetworkParams)
        return adWrapper
    }

    fun createGamFrameLayout(): Any? {
        return ReflectionUtils3.resolve(
            FrameLayout::class.java,
            adNetworkParams.getLoadedAd(), 6
        )
    }
}
