/*
 * Describes the Fyber SDK as an ad SDK: its version comes from InneractiveAdManager, and
 * availability is checked by looking up that class by name.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

internal class FyberAdapter : BaseSdkInfo() {
    override val adSdk: AdSdk
        get() = AdSdk.FYBER

    override fun getVersion(): String =
        InneractiveAdManager.getVersion()

    override fun isAvailable(): Boolean =
        AdUtils.classExists("com.fyber.inneractive.sdk.external.InneractiveAdManager")
}
