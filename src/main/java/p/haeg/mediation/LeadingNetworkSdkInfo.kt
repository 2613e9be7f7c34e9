/*
 * Detects the AdColony SDK by class name and reads its version from its static getSDKVersion
 * method.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The AdColony SDK.
 */
class LeadingNetworkSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.ADCOLONY

    override fun getVersion(): String? = readStaticVersion("com.adcolony.sdk.AdColony", "getSDKVersion")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.adcolony.sdk.AdColony")
}
