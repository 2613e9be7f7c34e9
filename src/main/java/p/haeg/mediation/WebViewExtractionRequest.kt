/*
 * Bundles the inputs of one WebView lookup: coroutine scope, extractor and callback dispatchers,
 * reflection id, source object, md, controller, network class, function name and result callback.
 * The source is held through a WeakReference, so the request does not keep the ad alive.
 */
package p.haeg.mediation

import android.webkit.WebView
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class WebViewExtractionRequest(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: ReflectionId,
    val from: WeakReference<Any>,
    val md: Int,
    val jsWrapperFlow: AdController?,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val resultCallback: ((WebView?) -> Unit)?,
) {

    /**
     * Convenience constructor that wraps the source in a WeakReference and runs both extraction
     * and callback on Dispatchers.Default. The callback defaults to null.
     */
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: ReflectionId,
        from: Any,
        md: Int,
        jsWrapperFlow: AdController?,
        adNetworkClass: Class<*>,
        functionName: String,
        resultCallback: ((WebView?) -> Unit)? = null
    ): this(
        coroutineScope,
        Dispatchers.Default,
        Dispatchers.Default, reflectionId, WeakReference(from), md, jsWrapperFlow, adNetworkClass, functionName, resultCallback
    )
}
