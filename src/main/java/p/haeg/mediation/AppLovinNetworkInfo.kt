/*
 * Identifies AppLovin as the ad SDK, returns the AppLovin SDK version constant, and treats the
 * network as available when its SDK class is present.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

class AppLovinNetworkInfo : BaseSdkInfo() {

    override val adSdk: AdSdk = AdSdk.APPLOVIN

    override fun getVersion(): String =
        getAppLovinVersion()

    override fun isAvailable(): Boolean =
        AdUtils.classExists("com.applovin.sdk.AppLovinSdk")

    companion object {
        fun getAppLovinVersion(): String = AppLovinSdk.VERSION
    }
}
