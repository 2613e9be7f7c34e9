/*
 * Reports the SDK as AdSdk.FACEBOOK, available when its AdView class exists, with its version read
 * from the static VERSION_NAME of its BuildConfig.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The Meta Audience Network SDK.
 */
class TrailingSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.FACEBOOK

    override fun getVersion(): String? = readStaticVersion("com.facebook.ads.BuildConfig", "VERSION_NAME")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.facebook.ads.AdView")
}
