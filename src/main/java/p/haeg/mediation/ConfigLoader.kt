/*
 * Base pending task for loading a typed configuration, adding failure reporting and a default
 * result listener. logConfigFailure sends one CONFIG_FAILED event. The event joins the response
 * code and message with local state: whether the config was stored before, foreground status, the
 * init flag, and the block-list and SDK timestamps. createListener turns network callbacks into
 * task results. A null params argument becomes a new AdRequestPayload(false).
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.MibeFen

abstract class ConfigLoader<T>(
    params: AdRequestPayload? = null,
    clazz: Class<T?>? = null,
    callback: ReportCallback<T?>? = null
) : PendingTask<T?>(params ?: AdRequestPayload(false), clazz, callback) {

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        responseCode: Int,
        responseMessage: String?
    ) {
        // Only attempts of 0 or 1 report; later retries return here before any state is read.
        if (attempts > 1) {
            return
        }
        // Reads a stored flag, keyed by the caller's name, that marks whether this config was
        // saved before. It defaults to false.
        val alreadyHaveConfig =
            PreferenceStore.getInstance().getBoolean(configKeyExists, false);
        val initializingFlagValue: Boolean = AdQualitySdkManager.isInitializing.get()
        val blTimestamp =
            AdSdkManager.blockListConfig.getJson().optLong("bdTs")
        val sdkTimestamp =
            AdSdkManager.getLong("config_ts", 0L)
        val isForeground =
            AdUtils.isProcessInForeground(
                MibeFen.getContext(),
                SdkSession.packageName
            )
        val message = """
                $failureConfigName Failed, Already Have $failureConfigName? $alreadyHaveConfig
                Is Application Foreground? $isForeground
                Is Init Done? $initializingFlagValue
                BL Timestamp: $blTimestamp
                SDK Timestamp: $sdkTimestamp
                with Code: $responseCode,
                message: $responseMessage
                """
        EventReporter.sendEvent(
            ErrorType.CONFIG_FAILED,
            message,
            this.payload
        )
    }

    open fun createListener(): AdEventCallback<T?> {
        return object : AdEventCallback<T?> {
            override fun onFailure(url: String?, responseCode: Int, responseMessage: String?) {
                // The url, code and message are dropped. The callback gets FAILURE_AND_STOP with
                // two nulls, and nothing happens when callback is null.
                callback?.onResult(
                    LoadResult.FAILURE_AND_STOP,
                    null,
                    null
                )
            }

            override fun onSuccess(rawResponse: String, url: String, response: T?) {
                callback?.onResult(
                    LoadResult.SUCCESS,
                    rawResponse,
                    response
                )
            }
        }
    }

}
