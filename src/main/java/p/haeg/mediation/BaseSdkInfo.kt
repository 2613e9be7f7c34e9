/*
 * Subclasses supply the SDK, the availability check and the version read. getStatus compares that
 * version with the registry's list for adSdk. Subclasses can implement getVersion with
 * readStaticVersion by naming a class and a member, and runSafely wraps the reflective read.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import org.json.JSONArray

/**
 * What the library knows of one ad network SDK in the app: which SDK it is, whether its classes
 * are there (checked by class name, so a missing SDK does not fail), and its version, which the
 * config's list of supported versions accepts or not.
 */
abstract class BaseSdkInfo {

    abstract val adSdk: AdSdk

    /** The installed version; read only for an SDK that isAvailable. */
    abstract fun getVersion(): String?

    abstract fun isAvailable(): Boolean

    fun getSupportedVersions(): JSONArray? = AdapterVersionRegistry.getSupportedVersions(adSdk)

    /**
     * An SDK the config lists no versions for is taken as it is; one it lists versions for must
     * have one of them exactly.
     */
    fun getStatus(): AdapterStatus {
        val supported = getSupportedVersions() ?: return AdapterStatus.COMPLETE
        val version = getVersion()
        // Matching is exact string equality: with the list ["1.2.0"], a version "1.2" or a null
        // version gives VERSION_MISMATCH. An empty list also gives VERSION_MISMATCH, because the
        // loop never runs.
        for (i in 0 until supported.length()) {
            if (supported.optString(i) == version) {
                return AdapterStatus.COMPLETE
            }
        }
        return AdapterStatus.VERSION_MISMATCH
    }

    /**
     * Reads the SDK's version from a static String field or a static no-argument method of the
     * named class, by reflection so that the SDK need not be present to compile. Null when the
     * class or member is absent.
     */
    protected fun readStaticVersion(className: String, memberName: String): String? = runSafely {
        val sdkClass = Class.forName(className)
        // A public field with that name is tried first. Only when there is no such field, or it
        // holds null, is a public no-argument method with the same name called.
        val field = sdkClass.fields.firstOrNull { it.name == memberName }
        val value = field?.get(null) ?: sdkClass.getMethod(memberName).invoke(null)
        value?.toString()
    }
}
