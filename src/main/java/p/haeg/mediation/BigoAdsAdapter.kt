/*
 * Reports the Bigo Ads SDK version to the registry, and counts as available only when the class
 * sg.bigo.ads.BigoAdSdk can be found.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

class BigoAdsAdapter : BaseSdkInfo() {

    private val sdk: AdSdk = AdSdk.BIGO_ADS

    override val adSdk: AdSdk get() {
        return sdk
    }

    override fun getVersion(): String {
        return BigoAdSdk.getSDKVersionName()
    }

    override fun isAvailable(): Boolean {
        return AdUtils.classExists("sg.bigo.ads.BigoAdSdk")
    }
}
