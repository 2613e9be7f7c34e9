/*
 * Uses the VungleAds class both to test presence and, through getSdkVersion, to read the version.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The Vungle (Liftoff) SDK.
 */
class PostUnitySdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.VUNGLE

    override fun getVersion(): String? = readStaticVersion("com.vungle.ads.VungleAds", "getSdkVersion")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.vungle.ads.VungleAds")
}
