package p.haeg.mediation

import com.mibefen.sdk.engine.MibeFen

internal abstract class ConfigLoader<T>(
    params: AdRequestPayload? = null,
    clazz: Class<T?>? = null,
    callback: ReportCallback<T?>? = null
) : PendingTask<T?>(params ?: AdRequestPayload(false), clazz, callback) {

    /**
     * The initial value is taken from defaultCallback or a no-op; the setter keeps defaultCallback
     * in step with later assignments.
     */
    var callback: ReportCallback<T?>? =
        defaultCallback ?: ReportCallback { _, _, _ -> }
        set(value) {
            field = value
            this.defaultCallback = value
        }

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        responseCode: Int,
        responseMessage: String?
    ) {
        // Only reports while attempts is at most 1, so retries do not send repeat events.
        if (attempts > 1) {
            return
        }
        val alreadyHaveConfig =
            PreferenceStore.getInstance().getBoolean(configKeyExists, false);
        val initializingFlagValue: Boolean = AdQualitySdkManager.isInitializing()
        val blTimestamp =
            AdSdkManager.blockingDataStore.getValue("bdTs")
        val sdkTimestamp =
            AdSdkManager.configDataStore.getValue("config_ts")
        val isForeground =
            AdUtils.isProcessInForeground(
                MibeFen.getContext(),
                SdkSession.getPackageName()
            )
        // Collects state at failure time: stored-config flag, foreground, init flag and both
        // stored timestamps.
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
            type = ErrorType.CONFIG_FAILED,
            message = message,
            details = this.params
        )
    }

    /**
     * Every failure maps to FAILURE_AND_STOP whatever the response code; results go to
     * defaultCallback, which is skipped if null.
     */
    open fun createListener(): ResponseListener<T?> {
        return object : ResponseListener<T?> {
            override fun onFailure(url: String?, responseCode: Int, responseMessage: String?) {
                defaultCallback?.onResult(
                    result = LoadResult.FAILURE_AND_STOP,
                    rawResponse = null,
                    response = null
                )
            }

            override fun onSuccess(rawResponse: String, url: String, response: T?) {
                defaultCallback?.onResult(
                    result = LoadResult.SUCCESS,
                    rawResponse = rawResponse,
                    response = response
                )
            }
        }
    }

}
