package p.haeg.mediation

internal object EndpointRequests {

    internal fun <T> makeCall(
        endPoint: BaseEndpoint<T>, callback: Callback<T>? = null
    ) {
        // An explicit callback takes precedence over the one the endpoint already holds.
        val newCallback = callback ?: endPoint.getCallback()
        // The wrapper tolerates a null callback, so the scheduled call still runs when nobody
        // listens.
        endPoint.setCallback { result, errorMessage, resultData ->
            newCallback?.onResult(result, errorMessage, resultData)
        }
        TaskScheduler.instance.schedule(endPoint)
    }

}
