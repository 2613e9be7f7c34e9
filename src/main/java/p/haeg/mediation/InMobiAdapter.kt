package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

class InMobiAdapter : BaseSdkInfo() {

    override val adSdk: AdSdk = AdSdk.INMOBI

    override val sdkVersion: String
        get() = InMobiSdk.getVersion()

    override val isAvailable: Boolean
        get() {
            return AdUtils.classExists("com.inmobi.sdk.InMobiSdk")
        }
}
