/*
 * Adapts a loaded ad: when the mediator SDK is GAM the ad object is a FrameLayout that
 * ReflectionUtils3.resolve finds inside loadedAd, otherwise it is loadedAd itself; createHandle
 * yields null and createAdapter wraps the same params in a new AdWrapper.
 */
package p.haeg.mediation

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk

internal class GamAdWrapper(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {

    override fun createHandle() = null

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.GAM -> createGamFrameLayout()
            else -> adNetworkParams.loadedAd
        }
    }

    override fun createAdapter(): AdNetworkHandler? {
        val adWrapper = AdWrapper(adNetworkParams)
        return adWrapper
    }

    fun createGamFrameLayout(): Any? {
        return ReflectionUtils3.resolve(
            FrameLayout::class.java,
            adNetworkParams.loadedAd, 6
        )
    }
}
