/*
 * Holds a remotely loaded block-list configuration and exposes typed views of it. The overridden
 * loader hooks split the work: decodeData returns the raw text unchanged, validateData only checks
 * that it parses as a JSON object, and applyData parses it, or the cached bl_ge.txt file when no
 * text is passed, into blObjectData and its child objects. Most getters then read flags, numbers
 * and SDK lists from sdkSettings under its "ff" object, with fixed defaults when a key is missing.
 * The failure and save hooks keep the client_active, client_last_key and ge_bl_exist preference
 * keys in step.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.FeaturePriorityInfo
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

/**
 * The three strings are the cache file name, the last-update time key and the file-exists flag
 * key; applyData, isCacheFresh and onFailureAndStop use the same literals.
 */
class BlockListConfig() :
    RemoteConfigLoader(
        CacheFileConfig(
            "bl_ge.txt",
            "bl_last_update",
            "ge_bl_exist"
        )
    ), JsonSource {

    private var blObjectData: JSONObject = JSONObject()
    private var domainsData: JSONObject = JSONObject()
    private var clickDomains: JSONObject = JSONObject()
    private var biddersData: JSONObject = JSONObject()
    var sdkSettings: JSONObject = JSONObject()
        private set
    var sdkConfig: JSONObject = JSONObject()
        private set

    var priorityInfo: FeaturePriorityInfo = FeaturePriorityInfo()
        private set

    val domains: JSONObject
        get() = domainsData

    /**
     * Builds a new list on each read from the integers in ff.fc.usan, each mapped through
     * AdSdk.valueFrom in array order; a missing object or array gives an empty list, and a
     * JSONException is logged and also gives an empty list.
     */
    val compatibleSdks: List<AdSdk>
        get() = try {
            val featureCompatibility =
                sdkSettings.optJSONObject("ff")
                    ?.optJSONObject("fc")
            val sdkList: MutableList<AdSdk> = mutableListOf()
            featureCompatibility?.optJSONArray("usan")
                ?.let { usan ->
                    for (index in 0 until usan.length()) {
                        val adSdk =
                            AdSdk.valueFrom(usan[index] as Int)
                        sdkList.add(adSdk)
                    }
                }
            sdkList.toList()
        } catch (e: JSONException) {
            ErrorLogger.logException(e)
            emptyList()
        }

    /**
     * Lazy, so the value is fixed by sdkSettings at first access and later applyData calls do not
     * change it. Example: th = 300 gives 300,000 ms, and a missing key gives 600 s, which is
     * 600,000 ms.
     */
    val ltvThresholdMillis: Long by lazy {
        val ltvTh = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("ltv")
            ?.optLong("th", 600L)
            ?: 600L // 600 seconds default
        TimeUnit.SECONDS.toMillis(ltvTh)
    }

    val isLtvEnabled: Boolean by lazy {
        sdkSettings.optJSONObject("ff")
            ?.optJSONObject("ltv")
            ?.optBoolean("e", false) ?: false
    }

    /**
     * Same construction as compatibleSdks, but reads the array under ff.fcr.
     */
    val restrictedSdks: List<AdSdk>
        get() {
            return try {
                val restrictedFeatures =
                    sdkSettings.optJSONObject("ff")
                        ?.optJSONObject("fcr")
                val sdkList: MutableList<AdSdk> = mutableListOf()
                restrictedFeatures?.optJSONArray("usan")
                    ?.let { incompatibleSdk ->
                        for (index in 0 until incompatibleSdk.length()) {
                            val adSdk =
                                AdSdk.valueFrom(
                                    incompatibleSdk.get(index) as Int
                                )
                            sdkList.add(adSdk)
                        }
                    }
                sdkList.toList()
            } catch (e: JSONException) {
                ErrorLogger.logException(e)
                emptyList()
            }
        }

    val extraFeature: JSONObject?
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("x")

    val blObjectVersion: String
        get() = blObjectData.optString("b_ver")

    val fcCacheMinutes: Long
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("fc")
            ?.optLong("mt", 15L) ?: 15L

    val isAbtEnabled: Boolean
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("abt")
            ?.optBoolean("e", false)
            ?: false

    val isAnalyticsEnabled: Boolean
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("ana")
            ?.optBoolean("e", false)
            ?: false

    val isFeatureCompatibilityEnabled: Boolean
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("fc")
            ?.optBoolean("e", false)
            ?: false

    val isApsEnabled: Boolean
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("aps")
            ?.optBoolean("e", false)
            ?: false

    val isApsmEnabled: Boolean
        get() = sdkConfig.optJSONObject("apsm")
            ?.optBoolean("e", false)
            ?: false

    val isRestrictedFeaturesEnabled: Boolean
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("fcr")
            ?.optBoolean("e", false)
            ?: false

    val isScEnabled: Boolean
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("sc")
            ?.optBoolean("e", false)
            ?: false

    val restrictedCacheMinutes: Long
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("fcr")
            ?.optLong("mt", 20L) ?: 20L

    val scTime: Int
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("sc")
            ?.optInt("t", 24) ?: 24

    /**
     * Starts true and is only cleared by onDataLoaded.
     */
    val readyFlag: AtomicBoolean = AtomicBoolean(true)

    /**
     * Reads the inherited availableFlag, which release clears; release does not drop the parsed
     * JSON.
     */
    override fun isLoaded(): Boolean {
        return availableFlag.get()
    }

    override fun getTimeoutMillis(): Long = delayMillis

    override fun decodeData(rawData: String): String {
        return rawData
    }

    override fun release() {
        availableFlag.set(false)
    }

    override fun applyData(decodedStreamInMemoryData: String?) {
        // A non-empty in-memory string wins; otherwise the cached file is read only when the
        // ge_bl_exist flag is set, and without that flag the method returns and every field keeps
        // its current value.
        val jsonString = decodedStreamInMemoryData.takeIf { !it.isNullOrEmpty() } ?: if (
            PreferenceStore.getInstance()
                .getBoolean("ge_bl_exist", false)
        ) {
            PreferenceStore.getInstance().readFile(
                "bl_ge.txt",
                "ge_bl_exist"
            )
        } else {
            return
        }

        if (jsonString.isNullOrEmpty()) {
            return
        }

        try {
            // The child objects come from getOrEmptyObject, so none of them is ever null, even
            // when a key is absent or not an object.
            blObjectData = JSONObject(jsonString)
            clickDomains =
                getOrEmptyObject(blObjectData, "clkDomains")
            domainsData =
                getOrEmptyObject(blObjectData, "domains")
            biddersData =
                getOrEmptyObject(blObjectData, "bidders")
            sdkSettings =
                getOrEmptyObject(blObjectData, "sdk_settings")

            sdkConfig =
                getOrEmptyObject(blObjectData, "sdk_config")

            // priorityInfo is replaced only when a "p" object exists; otherwise it keeps its
            // earlier value.
            sdkSettings.optJSONObject("p")?.let {
                priorityInfo = Gson().fromJson(it.toString(), FeaturePriorityInfo::class.java)
            }

        } catch (e: Exception) {
            // Only blObjectData is reset here; the child objects keep whatever they held before
            // the exception.
            blObjectData = JSONObject()
            ErrorLogger.logException(e)
        }
    }

    override fun getJson(): JSONObject {
        return blObjectData
    }

    override fun validateData(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun hasLoadedData(): Boolean {
        // True when both the root and clickDomains are non-empty, or when domains alone is
        // non-empty. Example: root {"domains":{"a":1}} with no clkDomains still counts as loaded.
        return (blObjectData.length() > 0 && clickDomains.length() > 0) ||
                domainsData.length() > 0
    }

    @Synchronized
    override fun onDataLoaded() {
        readyFlag.set(false)
    }

    override fun onConfigSaved() {
        PreferenceStore.getInstance()
            .putBoolean("client_active", true)

        PreferenceStore.getInstance()
            .remove("client_last_key")
    }

    override fun getConfigStore(): ConfigLoader<Any?> {
        // Created once and kept in the inherited loadedConfig, so later calls return the same
        // endpoint built with the api key read at that first call.
        if (loadedConfig == null) {
            loadedConfig = BlockListConfigEndPoint(
                SdkSession.apiKey,
                AdRequestPayload(false),
                Any::class.java,
                null
            )
        }
        return loadedConfig as BlockListConfigEndPoint
    }

    override fun onFailureAndStop() {
        // Clearing ge_bl_exist stops later applyData calls from falling back to the cached file;
        // the stored api key and client_active = false are what onConfigSaved later undoes.
        super.onFailureAndStop()
        PreferenceStore.getInstance()
            .putBoolean("ge_bl_exist", false)

        PreferenceStore.getInstance()
            .putBoolean("client_active", false)

        PreferenceStore.getInstance()
            .putString("client_last_key", SdkSession.apiKey)
    }

    override fun isCacheEnabled(): Boolean {
        return false
    }

    override fun isCacheFresh(): Boolean {
        val lastUpdateTime = PreferenceStore.getInstance()
            .getLong("bl_last_update", 0L)
        val currentTime = System.currentTimeMillis()

            // Example: with the default 2-hour delay (7,200,000 ms), an update 1 hour ago is
            // fresh; a missing timestamp reads as 0, so the age is the full current time and the
            // cache is never fresh.
            return (currentTime - lastUpdateTime) < delayMillis
    }

    fun getMaxAnalyticsAds(): Int {
        return sdkSettings.optJSONObject("ff")
            ?.optJSONObject("ana")
            ?.optInt("mna", 1000)
            ?: 1000
    }

    fun getMaxOfflineDays(): Int {
        return sdkSettings.optJSONObject("ff")
            ?.optJSONObject("ana")
            ?.optInt("mof", 7)
            ?: 7
    }

    val bidders: JSONObject
        get() = biddersData

    /**
     * Asks AdSdkManager for b_delay_time, passing 2 hours (7,200,000 ms) as the default; it also
     * serves as the timeout and the freshness window.
     */
    val delayMillis: Long
        get() = AdSdkManager
            .getLong("b_delay_time", 2 * 60 * 60 * 1000L /*2 hours*/)

    @Synchronized
    fun getOrEmptyObject(jsonObj: JSONObject, jsonKey: String): JSONObject {
        try {
            if (jsonObj.has(jsonKey)) {
                return jsonObj.getJSONObject(jsonKey)
            }
        } catch (e: JSONException) {
            EventReporter.reportException(
                e, "saved_exception",
                ErrorType.SDK_EXCEPTION, "exception", null
            )
            ErrorLogger.logException(e)
        }
        return JSONObject()
    }

    val clickDomainsConfig: JSONObject
        get() = clickDomains

}
