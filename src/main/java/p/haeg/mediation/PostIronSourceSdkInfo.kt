/*
 * MAX counts as present only when its MaxInterstitialAd class exists. The version is read from the
 * VERSION member of AppLovinSdk.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * AppLovin MAX, the mediation of the AppLovin SDK, whose version it reports.
 */
class PostIronSourceSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.MAX

    override fun getVersion(): String? = readStaticVersion("com.applovin.sdk.AppLovinSdk", "VERSION")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.applovin.mediation.ads.MaxInterstitialAd")
}
