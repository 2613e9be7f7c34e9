package p.haeg.mediation

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * An OnPaidEventListener that wraps an existing listener, observes revenue,
 * reports it to the syncer or the EventBus, forwards the event to the wrapped
 * listener and, when no syncer is set, restores that listener and releases itself.
 */
class AdRevenueListener(
    private var getListener: (() -> OnPaidEventListener?)?,
    private var setListener: ((OnPaidEventListener?) -> Unit)?,
    private val scope: CoroutineScope?,
    private var eventBus: EventBus?,
    private var syncer: RevenueExtractor? = null
) : OnPaidEventListener {

    /**
     * Takes the existing listener first and then installs this one in its place; the order
     * matters, or the original would be lost.
     */
    private var listener: OnPaidEventListener? = getListener?.invoke().also {
        setListener?.invoke(this)
    }

    /**
     * Releases all references held by this listener.
     */
    fun release() {
        getListener = null
        setListener = null
        listener = null
        eventBus = null
        // Releases the syncer before dropping the reference.
        syncer?.let {
            syncer?.release()
            syncer = null
        }
    }

    fun onSyncCreated(created: Boolean) {
        syncer?.emitAdCreated(created)
    }


    override fun onPaidEvent(adValue: AdValue) {
        runSafely {

            val jsonResponse = JSONObject().apply {
                put(
                    "revenue",
                    adValue.valueMicros / 1E06
                )
                put("currency", adValue.currencyCode)
                put("precision", adValue.precisionType.toString())
            }

            // Revenue goes to the syncer when one is set; otherwise it is published on the
            // EventBus, never to both.
            syncer?.let {
                it.emitRevenue(jsonResponse)
            } ?: eventBus?.publish(AdEvent.ON_REVENUE_EXTRACTED, jsonResponse)

            // The wrapped listener runs on the main thread; without a scope it is not called and
            // nothing is restored.
            scope?.launch(Dispatchers.Main) {
                listener?.onPaidEvent(adValue)
            }?.invokeOnCompletion {
                // With a syncer present, this listener stays installed for later events.
                syncer?.let {
                    return@invokeOnCompletion
                }
                // Puts the original listener back before release clears the setter.
                setListener?.invoke(listener)
                release()
            }
        }
    }
}
