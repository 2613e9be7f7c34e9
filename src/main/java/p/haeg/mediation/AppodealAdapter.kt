/*
 * Reports the Appodeal SDK as available when its main class exists, with a constant version.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

internal class AppodealAdapter : BaseSdkInfo() {

    override val adSdk: AdSdk = AdSdk.APPODEAL

    override fun getVersion(): String =
        "0"

    override fun isAvailable(): Boolean =
        AdUtils.classExists("com.appodeal.ads.Appodeal")


}
