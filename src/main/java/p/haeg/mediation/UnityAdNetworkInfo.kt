/*
 * Reports Unity Ads SDK details: its version comes from the VERSION_NAME field of Unity's
 * BuildConfig, and it counts as available when that class exists.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.unity3d.ads.BuildConfig

class UnityAdNetworkInfo : BaseSdkInfo() {

    private val sdk = AdSdk.UNITY

    override val adSdk: AdSdk get() {
        return sdk
    }

    override fun getVersion(): String? {
        return AdapterVersionRegistry.getVersionFromField(
            BuildConfig::class.java, "VERSION_NAME"
        )
    }

    override fun isAvailable(): Boolean {
        return AdUtils.classExists("com.unity3d.ads.BuildConfig")
    }
}
