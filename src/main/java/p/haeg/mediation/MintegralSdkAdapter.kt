/*
 * Reports Mintegral availability by checking whether MBConfiguration exists by name. Reports its
 * version by reading that class's SDK_VERSION field.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mbridge.msdk.out.MBConfiguration

class MintegralSdkAdapter : BaseSdkInfo() {
    override val adSdk= AdSdk.MINTEGRAL

    override fun getVersion(): String =
        SdkVersionReader.readSdkVersion()

    override fun isAvailable(): Boolean {
        return AdUtils.classExists("com.mbridge.msdk.out.MBConfiguration")
    }

    companion object SdkVersionReader {
        fun readSdkVersion(): String {
            return try {
                // Keeps only the second underscore segment. "X_16.5.1" becomes "16.5.1", "a_b_c"
                // becomes "b", and "16.5.1" is returned unchanged.
                AdapterVersionRegistry.getVersionFromField(
                    MBConfiguration::class.java,
                    "SDK_VERSION"
                ).let { it.takeIf { !it.contains("_") } ?: it.split("_")[1] }

            } catch (e: Exception) {
                // Any failure, including a missing field, is logged and reported as version "0".
                ErrorLogger.logException(e)
                "0"
            }
        }
    }
}
