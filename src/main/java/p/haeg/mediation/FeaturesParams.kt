/*
 * Holds the per-ad settings that feature components share. release lets any player muter stop its
 * polling through onReady, then drops the muter, the foreground closable getter and the event bus.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class FeaturesParams(
    var eventBus: EventBus?,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val displayActivityClassNameList: List<String>,
    val presentationAdFormat: AdFormat,
    val mediationSdk: AdSdk,
    val adUnitId: String?,
    var playerMuter: AdCallback? = null,
    var getForegroundClosableObject: (() -> Any?)? = null
) {

    fun release() {
        // Must run before playerMuter is set to null below, or onReady would never be reached.
        playerMuter?.onReady()
        getForegroundClosableObject = null
        playerMuter = null
        eventBus = null
    }

}
