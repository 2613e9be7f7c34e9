/*
 * Describes the Moloco SDK to the engine. It counts as available only when Moloco's BuildConfig
 * class is present, and its version is read from SDK_VERSION_NAME.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.moloco.sdk.BuildConfig

class MolocoAdNetwork : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.MOLOCO

    override fun isAvailable(): Boolean =
        AdUtils.classExists("com.moloco.sdk.BuildConfig")

    override fun getVersion(): String =
        AdapterVersionRegistry.getVersionFromField(
            BuildConfig::class.java,
            "SDK_VERSION_NAME"
        )

}
