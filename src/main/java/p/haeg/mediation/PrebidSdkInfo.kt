/*
 * Reports Prebid as available when its BuildConfig class exists by name, and reads the version
 * from that class's VERSION field.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import org.prebid.mobile.core.BuildConfig

internal class PrebidSdkInfo : BaseSdkInfo() {
    override val adSdk = AdSdk.PREBID
    override fun getVersion() = AdapterVersionRegistry.getVersionFromField(BuildConfig::class.java, "VERSION")
    override fun isAvailable(): Boolean =  AdUtils.classExists("org.prebid.mobile.core.BuildConfig")
}
