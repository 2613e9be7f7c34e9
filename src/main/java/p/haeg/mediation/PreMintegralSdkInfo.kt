/*
 * Both presence and version come from the Meson class, with getVersion as the version member.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The Meson SDK.
 */
class PreMintegralSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.MESON

    override fun getVersion(): String? = readStaticVersion("com.meson.sdk.Meson", "getVersion")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.meson.sdk.Meson")
}
