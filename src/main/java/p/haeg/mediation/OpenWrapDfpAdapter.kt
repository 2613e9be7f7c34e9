/*
 * Describes the OpenWrap SDK as AdSdk.OPEN_WRAP_DFP: it is available when its OpenWrapSDK class
 * can be found, and its version comes from that class.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.pubmatic.sdk.common.OpenWrapSDK

class OpenWrapDfpAdapter : BaseSdkInfo() {
    override val adSdk: AdSdk = AdSdk.OPEN_WRAP_DFP

    override fun isAvailable(): Boolean = AdUtils.classExists("com.pubmatic.sdk.common.OpenWrapSDK")

    override fun getVersion(): String {
        return OpenWrapSDK.getVersion()
    }
}
