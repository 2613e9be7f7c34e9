package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

internal class GamAdNetwork : AdSdkInfo() {

    private val gamSdk = AdSdk.GAM

    override val adapterVersion: String
        get() = AdNetworkDefines.GAM.version

    override fun getSdk(): AdSdk {
        return gamSdk
    }

    /**
     * Detected by class presence, so it reports true whenever the Google Mobile Ads SDK is on the
     * classpath.
     */
    override val isInstalled: Boolean
        get() = AdUtils.classExists("com.google.android.gms.ads.MobileAds")

}
