/*
 * Reports the version and presence of the Amazon APS SDK. Reading the version falls back to
 * "0.0.0" on null or any exception, and presence is checked by class name.
 */
package p.haeg.mediation

import com.amazon.aps.ads.Aps
import com.mibefen.sdk.engine.AdSdk

internal class AmazonApsInfo : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.AMAZON

    val sdkVersionPrefix = "aps-android-"

    override fun getVersion(): String
        {
            return try {
                var version = Aps.getSdkVersion()
                if (version != null) {
                    if (version.startsWith(sdkVersionPrefix)) {
                        // For example, "aps-android-9.8.1-beta" becomes "9.8.1". A version without
                        // the prefix is returned unchanged.
                        version = version.removePrefix(sdkVersionPrefix).split("-")[0]
                    }
                    version
                } else "0.0.0"
            } catch (e: Exception) {
                "0.0.0"
            }
        }


    override fun isAvailable(): Boolean =
        AdUtils.classExists("com.amazon.aps.ads.Aps")
}
