/*
 * Reports whether the ironSource SDK is present and which version it has, both found by class
 * name.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The ironSource SDK; LevelPlay, its mediation, is registered with the same info.
 */
class IronSourceSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.IRONSOURCE

    /**
     * The version comes from the static getSDKVersion method and may be null.
     */
    override fun getVersion(): String? =
        readStaticVersion("com.ironsource.mediationsdk.utils.IronSourceUtils", "getSDKVersion")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.ironsource.mediationsdk.IronSource")
}
