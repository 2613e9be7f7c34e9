package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.intentsoftware.addapptr.AATKit

/**
 * Detects the presence of the AATKit SDK and reports its version.
 */
class GraviteAdapter : AdSdkInfo() {

    /**
     * Presence is tested by class name, so this check never loads AATKit itself.
     */
    private val adSdk = AdSdk.GRAVITE

    override fun getSdk(): AdSdk = adSdk

    /**
     * References AATKit directly, so call this only after isSdkPresent returns true.
     */
    override fun getVersion(): String = AATKit.getVersion()

    override fun isSdkPresent(): Boolean =
        AdUtils.classExists("com.intentsoftware.addapptr.AATKit")
}
