package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

class BigoAdsAdapter : AdSdkInfo() {

    private val sdk: AdSdk = AdSdk.BIGO_ADS

    override fun getAdSdk(): AdSdk {
        return sdk
    }

    override fun fetchSdkVersion(): String {
        // Calls the Bigo SDK directly, so callers must check isSdkPresent first or this throws
        // when the class is absent.
        return BigoAdSdk.getSDKVersionName()
    }

    override fun isSdkPresent(): Boolean {
        return classExists("sg.bigo.ads.BigoAdSdk")
    }
}
