/*
 * Reports the InMobi SDK's version and whether its main class can be found at runtime.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

class InMobiAdapter : BaseSdkInfo() {

    override val adSdk: AdSdk = AdSdk.INMOBI

    override fun getVersion(): String =
        InMobiSdk.getVersion()

    override fun isAvailable(): Boolean
        {
            return AdUtils.classExists("com.inmobi.sdk.InMobiSdk")
        }
}
