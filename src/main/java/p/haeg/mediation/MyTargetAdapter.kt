/*
 * Reports whether the myTarget SDK is present by checking for `MyTargetVersion`, and reads its
 * version from that class's static `VERSION` field.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.my.target.common.MyTargetVersion

class MyTargetAdapter : BaseSdkInfo() {
    override val adSdk = AdSdk.MYTARGET

    override fun getVersion(): String? {
        return AdapterVersionRegistry.getVersionFromField(MyTargetVersion::class.java, "VERSION")
    }

    override fun isAvailable(): Boolean {
        return AdUtils.classExists("com.my.target.common.MyTargetVersion")
    }
}
