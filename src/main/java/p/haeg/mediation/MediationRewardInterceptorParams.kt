/*
 * Bundles weak references to an ad and its reward listener with the event bus, scope and status
 * config; clearReferences empties both references so neither object is held.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T>(
        val weakRefOfAd: WeakReference<Any>,
        val eventBus: EventBus,
        val coroutineScope: CoroutineScope,
        val config: StatusCodes,
        val weakRefOfRewardListener: WeakReference<T>?,
) {

    fun clearReferences() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }

}
