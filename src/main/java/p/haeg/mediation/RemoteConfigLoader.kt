/*
 * Loads a remote config file, decodes and validates it, and hands it to the subclass through
 * applyData. loadAd chooses between a network fetch, applying empty data and doing nothing.
 * Fetched text then flows through onLoadResult, handleRawData and parseConfig, followed by
 * applyData, onDataLoaded and notifyIfReady. On an error, the subclass gets applyData(null) if the
 * existence preference is set; otherwise the load fails and stops. The steps share the callback
 * and status fields.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import java.io.UnsupportedEncodingException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import org.json.JSONException

abstract class RemoteConfigLoader(val params: CacheFileConfig) : MediationAd {

    var loadedConfig: ConfigLoader<*>? = null
    var callback: AdLoadCallback? = null
    /**
     * Starts as SUCCESS, and only onFailureAndStop changes it, to FAILURE_AND_STOP. Nothing here
     * resets it, so one failure carries over to later loadAd calls on the same instance.
     */
    var status = AdLoadResult.SUCCESS
    var availableFlag = AtomicBoolean(true)
        private set

    /**
     * Returns status as it stands when this method returns; results that EndpointRequests delivers
     * later reach the caller only through the stored callback. When no network load is needed and
     * data is already loaded, nothing is applied.
     */
    override suspend fun loadAd(callback: AdLoadCallback): AdLoadResult {
        onStart()
        if (needsNetworkLoad()) {
            this.callback = callback
            try {
                EndpointRequests.execute(getConfigStore()) { result, rawData, data ->
                    onLoadResult(result, rawData, data)
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                fallbackOnError()
            }
        } else if (!hasLoadedData()) {
            applyEmpty()
        }
        return status
    }

    override fun show() {
        // Clearing the callback means notifyIfReady dispatches success at most once for each
        // stored callback.
        callback = null
    }

    open fun shouldLoad() = true

    open fun onStart() {}

    open fun setAvailable(availability: Boolean) {
        availableFlag.set(availability)
    }

    abstract fun hasLoadedData(): Boolean

    abstract fun isCacheEnabled(): Boolean

    abstract fun isCacheFresh(): Boolean

    abstract fun applyData(decodedStreamInMemoryData: String?)

    abstract fun getConfigStore(): ConfigLoader<Any?>

    abstract fun onConfigSaved()

    abstract fun validateData(decodedData: String): Boolean

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun decodeData(rawData: String): String

    abstract fun onDataLoaded()

    // Loads from the network only while the host process is in the foreground
    fun needsNetworkLoad(): Boolean {
        val ctx = MibeFen.getContext()
        val sdkSession = SdkSession
        if (!AdUtils.isProcessInForeground(ctx, sdkSession.packageName)) {
            return false
        }
        if (!shouldLoad()) {
            return false
        }
        // Loads when nothing is cached, when the compute version has changed, or once the cache
        // is no longer fresh.
        return !hasCachedConfig() || sdkSession.versionChanged || !isCacheFresh()
    }

    /**
     * Returns null for empty input or for a JSON or encoding failure. Otherwise it returns the
     * decoded text even when that text fails validation, and only valid non-empty text leads to
     * onConfigSaved.
     */
    fun parseConfig(raw: String): String? {
        if (raw.isEmpty()) return null
        return try {
            val content = decodeData(raw)
            if (content.isNotEmpty() && validateData(content)) {
                if (!isCacheEnabled()) {
                    PreferenceStore.getInstance().markFileDownloaded(
                        content,
                        params.fileNameToCache,
                        params.existencePrefKey,
                        params.lastCachingTimePrefKey
                    )
                }
                onConfigSaved()
            }
            content
        } catch (e: JSONException) {
            ErrorLogger.logException(e)
            null
        } catch (e: UnsupportedEncodingException) {
            // Clearing both preference keys makes hasCachedConfig false, so a later error goes to
            // onFailureAndStop instead of the empty-data fallback.
            PreferenceStore.getInstance().remove(params.existencePrefKey)
            PreferenceStore.getInstance().remove(params.lastCachingTimePrefKey)
            ErrorLogger.logException(e)
            null
        }
    }

    fun applyEmpty() {
        try {
            applyData(null)
        } catch (e: Exception) {
            onFailureAndStop()
        }
    }

    fun hasCachedConfig() =
        PreferenceStore.getInstance().getBoolean(params.existencePrefKey, false)

    fun handleRawData(raw: String){
        applyData(parseConfig(raw))
        onDataLoaded()
        notifyIfReady()
    }

    fun onLoadResult(result: LoadResult, rawData: String?, data: Any?) {
        // A successful result with null raw data is handled like a failure; result values other
        // than the three handled ones are ignored.
        when (result) {
            LoadResult.SUCCESS -> {
                rawData?.let {
                    handleRawData(it)
                } ?: fallbackOnError()
            }
            LoadResult.FAILURE -> {
                fallbackOnError()
            }

            LoadResult.FAILURE_AND_STOP -> {
                onFailureAndStop()
            }
            else -> { }
        }
    }

    fun fallbackOnError() {
        // With a cached file, for example a network failure after an earlier download, the
        // subclass gets applyData(null) instead of a failure; with none, the load fails and stops.
        if (hasCachedConfig()) {
            applyEmpty()
        } else {
            onFailureAndStop()
        }
    }

    // Reports success only once all three config files are stored
    fun notifyIfReady() {
        if (getConfigStore().isReady()) {
            val sdkConfigExists = readPrefFlag("ge_sdk_c_exist")
            val blocklistExists = readPrefFlag("ge_bl_exist")
            val sdkWConfigExists = readPrefFlag("ge_sdk_w_exist")
            if (sdkConfigExists && blocklistExists && sdkWConfigExists) {
                callback?.let {
                    ConfigNotifier.dispatchResult(Dispatchers.Main, it, AdLoadResult.SUCCESS, this)
                }
            }
            // show clears the callback whenever the store is ready, even when a flag is missing,
            // so such a load never reports success.
            show()
        }
    }

    fun readPrefFlag(configPrefKey: String): Boolean =
        PreferenceStore.getInstance().getBoolean(configPrefKey, false)

    open fun onFailureAndStop() {
        AnalyticsReporter.report(
            UANFailureReason.MISSING_CONFIG,
            UANFailureReason.MISSING_CONFIG.getDescription()
        )
        status = AdLoadResult.FAILURE_AND_STOP
    }

}
