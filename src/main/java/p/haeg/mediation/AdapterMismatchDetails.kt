package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import org.json.JSONArray

/**
 * What the app is told about an adapter whose version the library does not support: the adapter's
 * version, the library's version and the adapter versions the config lists as supported.
 */
data class AdapterMismatchDetails(
    val adSdk: AdSdk,
    val adapterVersion: String,
    val sdkVersion: String,
    val supportedVersions: JSONArray?
)
