/*
 * Loads, keeps and serves the A/B test configuration JSON through the RemoteConfigLoader base, and
 * nearly every answer is gated on AdSdkManager.blockListConfig.isAbtEnabled. On start,
 * applyData(null) restores the cached "abt.js" file if the preference flag says it exists; a fresh
 * payload is parsed directly instead. Any parse failure clears the stored flag and timestamps.
 * Before a reload, isCacheFresh snapshots the test id and group. After onConfigSaved sets
 * updatePending, onDataLoaded compares the new id against that snapshot, stamps the test start
 * time and resets quality caches. The refresh schedule is the last request time plus "nextRequest"
 * seconds.
 */
package p.haeg.mediation

import android.text.TextUtils
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class AbTestConfig : RemoteConfigLoader(CacheFileConfig("abt.js", "sdkLastTimeRequest", "ge_sdk_abt_exist")),
    JsonSource {

    private var abtJsonConfig = JSONObject()
    private var testId = ""
    private var testGroup = ""

    var updatePending = AtomicBoolean(false)
    var requestPending = AtomicBoolean(false)

    override fun setAvailable(availability: Boolean) {
        if (!AdSdkManager.blockListConfig.isAbtEnabled) availableFlag.set(false)
        availableFlag.set(availability)
    }

    override fun isLoaded(): Boolean = availableFlag.get()

    fun isAdFormatEnabled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> isFormatConfigEnabled("tli")
            AdFormat.REWARDED -> isFormatConfigEnabled("tlr")
            else -> false
        }
    }

    /**
     * Remaining wait before the next request, floored at zero. Example: last request 1,000,000 ms
     * and nextRequest 3600 s give 4,600,000; at now 2,000,000 this returns 2,600,000 ms, and once
     * now passes 4,600,000 it returns 0.
     */
    override fun getTimeoutMillis(): Long {
        if (!AdSdkManager.blockListConfig.isAbtEnabled) return 0L
        val nextRequestTimeMillis = getNextRequestTime()
        val currentTimeMillis = System.currentTimeMillis()
        val timeLeftMillis = nextRequestTimeMillis - currentTimeMillis
        return timeLeftMillis.coerceAtLeast(0L)
    }

    override fun decodeData(rawData: String): String = rawData

    override fun release() = availableFlag.set(true)

    /**
     * A null or empty payload falls back to the cached file only when "ge_sdk_abt_exist" is set.
     * Unparsable JSON wipes the flag, the last request time and the test start timestamp, and
     * leaves an empty config, so the next cycle starts from nothing.
     */
    override fun applyData(decodedStreamInMemoryData: String?) {
        val stringConfig = decodedStreamInMemoryData ?: ""
        if (stringConfig.isEmpty()) {
            if (PreferenceStore.getInstance().getBoolean("ge_sdk_abt_exist", false)) {
                val data = PreferenceStore.getInstance().readFile("abt.js", "ge_sdk_abt_exist")
                if (data.isEmpty()) return
                try {
                    abtJsonConfig = JSONObject(data)
                } catch (ignored: JSONException) {
                    PreferenceStore.getInstance().remove("ge_sdk_abt_exist")
                    PreferenceStore.getInstance().remove("sdkLastTimeRequest")
                    PreferenceStore.getInstance().remove("sdkTestStartTimestamp")
                    abtJsonConfig = JSONObject()
                    ErrorLogger.logException(ignored)
                }
            }
        } else {
            try {
                abtJsonConfig = JSONObject(stringConfig)
            } catch (ignored: JSONException) {
                PreferenceStore.getInstance().remove("ge_sdk_abt_exist")
                PreferenceStore.getInstance().remove("sdkLastTimeRequest")
                PreferenceStore.getInstance().remove("sdkTestStartTimestamp")
                abtJsonConfig = JSONObject()
                ErrorLogger.logException(ignored)
            }
        }
    }

    override fun getJson(): JSONObject? = abtJsonConfig

    override fun onStart() = applyData(null)

    /**
     * Only checks that the text parses as a JSON object; no key is required.
     */
    override fun validateData(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (ignored: JSONException) {
            false
        }
    }

    /**
     * True once the parsed config has at least one top-level key.
     */
    override fun hasLoadedData(): Boolean = abtJsonConfig.length() > 0

    /**
     * Reads b.f.<adFormatKey>.e, and any missing level yields false. Example:
     * {"sdkTestId":"x","b":{"f":{"tli":{"e":true}}}} enables interstitial ("tli") but not rewarded
     * ("tlr").
     */
    fun isFormatConfigEnabled(adFormatKey: String?): Boolean {
        if (isTestEnabled()) {
            return abtJsonConfig.optJSONObject("b")
                ?.optJSONObject("f")
                ?.optJSONObject(adFormatKey)
                ?.optBoolean("e")
                ?: false
        }
        return false
    }

    /**
     * Does work only after onConfigSaved has set updatePending. The start timestamp is rewritten
     * only when both the id and the group differ from the snapshot. An empty id and group drop the
     * exist flag and the timestamp. Clearing updatePending keeps a later load from repeating this.
     */
    override fun onDataLoaded() {
        if (updatePending.get()) {
            val newTestId: String = abtJsonConfig.optString("sdkTestId", "")
            // testId and testGroup hold the values captured in isCacheFresh, so a changed id is
            // detected against the previous run.
            if (testId != newTestId) {
                val newTestGroup: String = abtJsonConfig.optString("sdkTestGroup", "")
                if (testGroup != newTestGroup) PreferenceStore.getInstance().putLong("sdkTestStartTimestamp", System.currentTimeMillis())
                if (TextUtils.isEmpty(newTestId) && TextUtils.isEmpty(newTestGroup)) {
                    PreferenceStore.getInstance().remove("ge_sdk_abt_exist")
                    PreferenceStore.getInstance().remove("sdkTestStartTimestamp")
                }
            }
            updatePending.set(false)
            AdQualitySdkManager.resetCaches()
            loadedConfig = (
                AbTestingEndPoint(AdRequestPayload(true), Any::class.java, null)
            )
        }
    }

    override fun onConfigSaved() = updatePending.set(true)

    /**
     * Creates the endpoint lazily, so callers never see null here.
     */
    override fun getConfigStore(): AbTestingEndPoint {
        if (loadedConfig == null)
            loadedConfig = (
                AbTestingEndPoint(AdRequestPayload(true), Any::class.java, null)
            )
        return loadedConfig as AbTestingEndPoint
    }

    override fun isCacheEnabled(): Boolean = false

    override fun shouldLoad(): Boolean = AdSdkManager.blockListConfig.isAbtEnabled

    /**
     * Reports fresh when A/B testing is disabled. Otherwise it captures the current id and group
     * for onDataLoaded, and stays fresh while the next request time is still in the future.
     */
    override fun isCacheFresh(): Boolean {
        if (!AdSdkManager.blockListConfig.isAbtEnabled) return true
        testId = getTestId()
        testGroup = getTestGroup()
        return (getNextRequestTime() - System.currentTimeMillis()) > 0
    }

    fun getTestStartTimestamp(): Long = PreferenceStore.getInstance().getLong("sdkTestStartTimestamp", 0L)

    fun getJsonConfig(): JSONObject = abtJsonConfig

    fun getFormatConfig(): JSONObject? = abtJsonConfig.optJSONObject("b")?.optJSONObject("f")

    /**
     * "nextRequest" is in seconds and defaults to 86400. With no stored last request (0), the
     * result is 86,400,000 epoch ms, which is long past, so a request is due.
     */
    fun getNextRequestTime(): Long {
        val nextRequest = abtJsonConfig.optLong("nextRequest", 86400L)
        return getLastRequestTime() + TimeUnit.SECONDS.toMillis(nextRequest)
    }

    fun getTestId(): String {
        return abtJsonConfig.optString("sdkTestId")
    }

    fun getTestGroup(): String {
        return abtJsonConfig.optString("sdkTestGroup")
    }

    /**
     * Null when no start timestamp is stored. Whole hours are truncated, so 5,400,000 ms gives 1.
     */
    fun getHoursSinceTestStart(): Long? {
        val startTimestamp = getTestStartTimestamp()
        if (startTimestamp == 0L) return null
        val milisDiff = System.currentTimeMillis() - startTimestamp
        return TimeUnit.MILLISECONDS.toHours(milisDiff)
    }

    fun shouldCopyPublisherSettings(): Boolean {
        return abtJsonConfig.optBoolean("copyPublisherSettings")
    }

    fun isSilent(): Boolean {
        return abtJsonConfig.optBoolean("isSilent")
    }

    /**
     * All three must hold: not in debug mode, a non-empty sdkTestId, and the block list enabling
     * A/B testing.
     */
    fun isTestEnabled(): Boolean {
        return !AdQualitySdkManager.isDebugMode() && getTestId().isNotEmpty() && AdSdkManager.blockListConfig.isAbtEnabled
    }

    fun getLastRequestTime(): Long = PreferenceStore.getInstance().getLong("sdkLastTimeRequest", 0L)
}
