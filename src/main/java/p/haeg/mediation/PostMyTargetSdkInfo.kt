/*
 * Detects the SDK through the Nimbus class and reads the version through its getVersion member.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The Nimbus SDK.
 */
class PostMyTargetSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.NIMBUS

    override fun getVersion(): String? = readStaticVersion("com.adsbynimbus.Nimbus", "getVersion")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.adsbynimbus.Nimbus")
}
