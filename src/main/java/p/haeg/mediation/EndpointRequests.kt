package p.haeg.mediation

internal object EndpointRequests {

    internal fun <T> makeCall(
        endPoint: PendingTask<T>, callback: ReportCallback<T>? = null
    ) {
        // An explicit callback takes precedence over the one the endpoint already holds.
        val newCallback = callback ?: endPoint.getCallback()
        // The wrapper tolerates a null callback, so the scheduled call still runs when nobody
        // listens.
        endPoint.setCallback { result, errorMessage, resultData ->
            newCallback?.onResult(result, errorMessage, resultData)
        }
        TaskScheduler.getInstance().schedule(endPoint)
    }

    /**
     * Sends the request on the calling thread, whether the SDK has started or not, and returns
     * once the callback (when given, it replaces the endpoint's own) has the result.
     */
    internal fun <T> execute(
        endPoint: PendingTask<T>, callback: ReportCallback<T>? = null
    ) {
        callback?.let { endPoint.setCallback(it) }
        TaskScheduler.getInstance().run(endPoint)
    }

}
