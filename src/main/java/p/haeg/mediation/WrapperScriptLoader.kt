/*
 * Loads a JavaScript wrapper through the remote config loader and keeps it in memory with its
 * configuration filled in. Input comes from the stream, or from the stored wrapper.js file when
 * the stream is empty and the stored-file flag is set. applyConfig then replaces the first #{cfg}
 * placeholder with JSON built from the w_s section. isLoaded follows the base availability flag,
 * while hasLoadedData checks the in-memory script.
 */
package p.haeg.mediation

import org.json.JSONObject

class WrapperScriptLoader :
    RemoteConfigLoader(
        CacheFileConfig(
            "wrapper.js",
            "sdk_w_last_update",
            "ge_sdk_w_exist"
        )
    ) {

    private var wrapperJs: String? = null
    override fun isLoaded(): Boolean = availableFlag.get()

    override fun getTimeoutMillis(): Long = 0L

    override fun decodeData(rawData: String): String = rawData
    override fun release() {
        // Only the availability flag is cleared, and wrapperJs keeps its last value.
        availableFlag.set(false)
    }

    override fun hasLoadedData(): Boolean {
        return !wrapperJs.isNullOrEmpty()
    }

    override fun show() {
        super.show()
        val data = PreferenceStore.getInstance().readFile("wrapper.js", "ge_sdk_w_exist")
        applyConfig(data)
    }

    override fun applyData(decodedStreamInMemoryData: String?) {
        val preparedInMemoryData = if (decodedStreamInMemoryData.isNullOrEmpty()) {
            if (!PreferenceStore.getInstance()
                    .getBoolean("ge_sdk_w_exist", false)
            ) return
            PreferenceStore.getInstance().readFile("wrapper.js", "ge_sdk_w_exist")
        } else {
            decodedStreamInMemoryData
        }
        // An empty stored file leaves wrapperJs unchanged.
        if (preparedInMemoryData.isEmpty()) return
        applyConfig(preparedInMemoryData)
    }

    fun applyConfig(rawWrapper: String) {
        if (rawWrapper.isNotEmpty()) {
            var wrapperConf = AdSdkManager.getSection("w_s")
                .optJSONObject("c") ?: JSONObject()
            // debug is always written as false, whatever the section holds.
            wrapperConf.put("debug", false)

            // Elvis binds tighter than ||, so autoMute is true only when autoMuteAllowed is on and
            // either the configuration asks to mute ads or the autoMute flag is on. A null
            // configuration counts as not muting.
            wrapperConf.put(
                "autoMute",
                (AdQualitySdkManager.configuration?.isMuteAds()
                    ?: false || AdSdkManager.isFlagEnabled("autoMute")) && AdSdkManager.isFlagEnabled("autoMuteAllowed")
            )

            // The replacement ignores case and changes only the first placeholder.
            this.wrapperJs = rawWrapper.replaceFirst(
                "#{cfg}",
                wrapperConf.toString(),
                true
            )
        }
    }

    override fun validateData(decodedData: String): Boolean {

        return true

    }

    override fun onConfigSaved() {
    }

    override fun getConfigStore(): ConfigLoader<Any?> {
        if (loadedConfig == null) {
            // The request is created once and reused on later calls.
            loadedConfig = SdkScriptRequest(AdRequestPayload(false), Any::class.java, null)
        }
        return loadedConfig as SdkScriptRequest
    }

    override fun onDataLoaded() {
    }

    override fun isCacheEnabled(): Boolean {
        return false
    }

    override fun isCacheFresh(): Boolean {
        val cachedSDKConfigTime =
            PreferenceStore.getInstance().getLong("sdk_w_last_update", 0L)
        // The default lifetime of 432000000 ms is five days. With no stored update time, the age
        // is measured from 0, so the cache reads as stale.
        val configExpiredTime: Long = AdSdkManager.getSection("w_s")
            .optLong("w_delay_time", 432000000)
        return (System.currentTimeMillis() - cachedSDKConfigTime) < configExpiredTime
    }

    fun getWrapperJs(): String? {
        return wrapperJs
    }
}
