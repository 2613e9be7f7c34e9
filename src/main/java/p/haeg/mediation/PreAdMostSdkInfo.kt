/*
 * Both presence and version come from the MobileAds class, with getVersion as the version member.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The Google Mobile Ads SDK as AdMob; GamAdNetwork covers it as GAM.
 */
class PreAdMostSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.ADMOB

    override fun getVersion(): String? = readStaticVersion("com.google.android.gms.ads.MobileAds", "getVersion")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.google.android.gms.ads.MobileAds")
}
