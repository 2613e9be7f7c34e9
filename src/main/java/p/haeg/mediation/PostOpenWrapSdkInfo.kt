/*
 * Presence is tested with the PAGBannerAd class, while the version comes from the getSDKVersion
 * member of PAGSdk.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * The Pangle SDK.
 */
class PostOpenWrapSdkInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.PANGLE

    override fun getVersion(): String? = readStaticVersion("com.bytedance.sdk.openadsdk.api.init.PAGSdk", "getSDKVersion")

    override fun isAvailable(): Boolean = AdUtils.classExists("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")
}
