/*
 * Finds an ad's WebView on a background dispatcher and hands it to a JS wrapper on the callback
 * dispatcher. Only one extraction job runs at a time. A request that arrives while one runs is
 * parked in pendingParams, where a newer request replaces it. The parked request is started once
 * the current job ends, whether or not a WebView was found. A failed search is reported as an
 * error event, and the wrapper then gets null.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class WebViewExtractor {

    @Volatile
    private var job: Job? = null

    @Volatile
    private var pendingParams: WebViewExtractionRequest? = null

    fun cancelPending() {
        job?.cancel()
        job = null
        pendingParams = null
    }

    fun scheduleExtraction(params: WebViewExtractionRequest) {
        val currentJob = job
        // With a job running, this request only replaces any parked one and is not started now.
        if (currentJob != null) {
            synchronized(currentJob) {
                pendingParams = params
            }
            return
        }

        pendingParams = null

        job = params.coroutineScope.launch(params.extractorDispatcher) {

            val startTime = System.currentTimeMillis()

            //initial activity extraction
            val foundWebView: WebView? = if (params.from.get() !is Activity) {
                findWebView(params)
            } else {
                // fetching again if we already use it, because it can changed
                val activity = params.from.get() as Activity
                val activityWebView = ActivityUtils.findWebView(activity.window.decorView.rootView)
                activityWebView ?: findWebView(params)
            }
            // Notify with null if no WebView is found
            params.resultCallback?.invoke(foundWebView)

            if (foundWebView == null) {
                extractWebView(params, startTime)
            } else {
                // job is cleared before the parked request is rescheduled; otherwise
                // scheduleExtraction would just park it again.
                job = null
                pendingParams?.let { scheduleExtraction(it) }
                notifyWebView(params, foundWebView)
            }
        }
    }

    /**
     * Handles a failed extraction: reports the missing WebView, runs a pending request
     * if one was queued meanwhile and notifies the wrapper with null.
     */
    private suspend fun extractWebView(params: WebViewExtractionRequest, startTime: Long) {
        job = null

        val from = params.from.get()
        // The reported duration runs from the job's start, so it covers both the view-tree search
        // and the reflective lookup.
        if (from != null) {
            reportMissingWebView(
                from,
                params.md,
                params.adNetworkClass,
                params.functionName,
                System.currentTimeMillis() - startTime
            )
        }

        pendingParams?.let {
            scheduleExtraction(it)
        }

        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow?.attachView(null)
        }
    }

    private suspend fun notifyWebView(params: WebViewExtractionRequest, result: WebView) {
        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow?.attachView(result)
        }
    }

    private suspend fun findWebView(params: WebViewExtractionRequest): WebView? {
        // Gives up after 2000 ms and returns null, as if no WebView was found.
        return withTimeoutOrNull(2000) {
            ReflectionUtils3.resolve(
                params.reflectionId,
                WebView::class.java,
                params.from.get(),
                params.md
            )
        }
    }

    fun reportMissingWebView(from: Any, md: Int, adNetworkClass: Class<out Any?>, functionName: String, duration: Long) {
        // The message says whether the source was an Activity or an ad object.
        EventReporter.sendEvent(
            ErrorType.WEBVIEW_MISSING,
            "WV",
            "Can not extract WebView with MD[$md] from ${(if (from is Activity) "Activity" else "Ad object")} " +
                    "for ${adNetworkClass.simpleName} in $functionName and it took ${duration}ms"
        )
    }
}
