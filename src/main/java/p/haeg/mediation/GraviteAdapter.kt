package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.intentsoftware.addapptr.AATKit

/**
 * Detects the presence of the AATKit SDK and reports its version.
 */
class GraviteAdapter : BaseSdkInfo() {

    /**
     * Presence is tested by class name, so this check never loads AATKit itself.
     */
    override val adSdk = AdSdk.GRAVITE

    /**
     * References AATKit directly, so call this only after isSdkPresent returns true.
     */
    override fun getVersion(): String = AATKit.getVersion()

    override fun isAvailable(): Boolean =
        AdUtils.classExists("com.intentsoftware.addapptr.AATKit")
}
