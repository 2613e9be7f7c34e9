/*
 * Describes GAM as an ad SDK, available only when the MobileAds class exists; its version comes
 * from readStaticVersion on MobileAds.getVersion, or "0.0.0" when that returns null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

internal class GamAdNetwork : BaseSdkInfo() {

    private val gamSdk = AdSdk.GAM

    override fun getVersion(): String =
        readStaticVersion("com.google.android.gms.ads.MobileAds", "getVersion") ?: "0.0.0"

    override val adSdk: AdSdk get() {
        return gamSdk
    }

    override fun isAvailable(): Boolean =
        AdUtils.classExists("com.google.android.gms.ads.MobileAds")

}
