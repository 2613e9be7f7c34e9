package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.moloco.sdk.BuildConfig

class MolocoAdNetwork : AdSdkInfo() {
    override val adSdk: AdSdk = AdSdk.MOLOCO

    /**
     * Checked by class name, so no Moloco class is loaded when the SDK is absent.
     */
    override val isSdkAvailable: Boolean
        get() = AdUtils.isClassPresent("com.moloco.sdk.BuildConfig")

    override val sdkVersion: String
        get() = AdapterVersionRegistry.instance.getVersionFromField(
            BuildConfig::class.java,
            "SDK_VERSION_NAME"
        )

}
