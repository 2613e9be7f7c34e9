/*
 * Serves typed reads of the SDK config JSON and holds the remote-config loaders as shared
 * singletons. Each getter asks sdkConfig for its JSON on every call and caches nothing, so a value
 * reloaded between two reads is seen by the second. The opt readers fall back to the given default
 * when the key is absent or its value cannot be coerced.
 */
package p.haeg.mediation

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds what the remote-config loaders load: the SDK config (sdk_c.json), the block list and its
 * settings, the A/B test and the wrapper script. The readers below read the SDK config; the block
 * list and the A/B test are read through their loaders.
 */
internal object AdSdkManager {
    @JvmStatic
    val sdkConfig = SdkConfigStorage()

    @JvmStatic
    val blockListConfig = BlockListConfig()

    @JvmStatic
    val abTestConfig = AbTestConfig()

    @JvmStatic
    val wrapperScript = WrapperScriptLoader()

    private fun config(): JSONObject = sdkConfig.getJson()

    @JvmStatic
    fun getString(key: String, default: String): String = config().optString(key, default)

    /**
     * org.json coerces where it can, so {"n":"7"} gives 7 while {"n":"x"} gives the default.
     */
    @JvmStatic
    fun getInt(key: String, default: Int): Int = config().optInt(key, default)

    @JvmStatic
    fun getLong(key: String, default: Long): Long = config().optLong(key, default)

    @JvmStatic
    fun getDouble(key: String, default: Double): Double = config().optDouble(key, default)

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = config().optBoolean(key, default)

    /** The object under the key, or an empty one. */
    @JvmStatic
    fun getSection(key: String): JSONObject = config().optJSONObject(key) ?: JSONObject()

    /** The array under the key, or an empty one. */
    @JvmStatic
    fun getArray(key: String): JSONArray = config().optJSONArray(key) ?: JSONArray()

    /** A flag of the block list's extra features (sdk_settings.ff.x); false when absent. */
    @JvmStatic
    fun isFlagEnabled(name: String): Boolean = blockListConfig.extraFeature?.optBoolean(name, false) ?: false
}
