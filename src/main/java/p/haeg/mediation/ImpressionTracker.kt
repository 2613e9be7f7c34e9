/*
 * Listens for impression events from LevelPlay by reflection, falling back to IronSource, and
 * publishes the revenue found in each impression on the event bus. create builds a tracker and
 * subscribes it. subscribe loads the SDK class and listener interface, builds a Proxy whose calls
 * go to handleProxyCall, and registers it through the SDK's static addImpressionDataListener. The
 * shared trackers queue marks which trackers are live. A tracker that fails to join it is
 * unsubscribed, and create returns null. When the scope's Job completes, the tracker removes
 * itself and unregisters its proxy.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

class ImpressionTracker private constructor(
    private var config: LevelPlayAdapterWrapper?,
    private var scope: CoroutineScope?
) {
    companion object {

        /**
         * The queue is shared by all instances, and ConcurrentLinkedQueue lets subscription and
         * completion handlers on different threads add and remove entries without locks.
         */
        private val trackers by lazy {
            ConcurrentLinkedQueue<ImpressionTracker>()
        }

        fun create(
            config: LevelPlayAdapterWrapper?,
            scope: CoroutineScope?,
            eventBus: EventBus?
        ): ImpressionTracker? {

            // Gives null when neither SDK could be subscribed.
            return ImpressionTracker(config,scope).subscribeLevelPlay(eventBus)
        }

        /**
         * The tracker is taken out of the live queue first, and only then is its proxy removed
         * from the SDK.
         */
        private fun removeTracker(tracker: ImpressionTracker?) {
            if (tracker != null) {
                trackers.remove(tracker)
                tracker.unsubscribe()
            }
        }
    }

    private var sdkClass : Class<*>? = null
    private var listenerInterface : Class<*>? = null
    private var listenerProxy : Any? = null

    init {
        // When scope is null or has no Job, no cleanup is hooked up.
        val job = scope?.coroutineContext?.get(Job)
        job?.invokeOnCompletion {
            runSafely {
                removeTracker(this)
            }
        }
    }

    /**
     * Publishes only when config has revenue data and a JSON object is found in the impression.
     * The return value is the revenue config (or null), not the payload, and handleProxyCall
     * ignores it. For a found object holding only revenue 0.01, the payload gets currency USD,
     * revenue 0.01, the optString default for precision, and NaN for lifetimeRevenue.
     */
    private fun extractRevenue(impressionData :Any?, eventBus: EventBus?): RefJsonConfigAdNetworksDetails? {
        return runSafely {
            val revenueExtractorManager = config?.revenueData

            if (revenueExtractorManager != null) {
                val json = ReflectiveJsonFinder.findJsonObject(
                    impressionData,
                    revenueExtractorManager.getMe(),
                    revenueExtractorManager.getKeys(),
                    revenueExtractorManager.getMd()
                )

                json?.let {

                    val payload = JSONObject()
                    payload.put("currency", it.optString("currency", "USD"))
                    payload.put("revenue", it.optDouble("revenue"))
                    payload.put("precision", it.optString("precision"))
                    payload.put("lifetimeRevenue", it.optDouble("lifetimeRevenue"))
                    eventBus?.publish(AdEvent.ON_REVENUE_EXTRACTED, payload)
                }
            }
            
            return@runSafely revenueExtractorManager
        }
    }

    /**
     * The second argument is loaded as the listener interface. Class.forName and getMethod throw
     * when a class or method is missing, which subscribeLevelPlay catches in order to try
     * IronSource instead.
     */
    private fun subscribe(className: String, methodName: String, eventBus: EventBus?) {
        sdkClass = Class.forName(className)
        listenerInterface = Class.forName(methodName)

        val addListenerMethod = sdkClass?.getMethod("addImpressionDataListener", listenerInterface)

        listenerProxy = Proxy.newProxyInstance(
            listenerInterface?.classLoader,
            arrayOf(listenerInterface)
        ) { proxy, method, params ->
            handleProxyCall(proxy, method, params, eventBus)
        }

        // Passing null as the receiver calls addImpressionDataListener as a static method. The
        // tracker then joins the live queue only if all three references are set.
        addListenerMethod?.invoke(null, listenerProxy)
        registerIfReady()
    }

    /**
     * Exceptions raised here are not caught in this method and go to the caller.
     */
    private fun subscribeIronSource(eventBus: EventBus?) {
        if (isIronSourceAvailable()) {
            subscribe(
                "com.ironsource.mediationsdk.IronSource",
                "com.ironsource.mediationsdk.impressionData.ImpressionDataListener",
                eventBus
            )
        }
    }

    private fun subscribeLevelPlay(eventBus: EventBus?): ImpressionTracker? {
        return runSafely {
            if (isLevelPlayAvailable()) {
                try {
                    subscribe(
                        "com.unity3d.mediation.LevelPlay",
                        "com.unity3d.mediation.impression.LevelPlayImpressionDataListener",
                        eventBus
                    )
                } catch (e: Exception){
                    ErrorLogger.logException(e)
                    subscribeIronSource(eventBus)
                }
            } else {
                subscribeIronSource(eventBus)
            }
            // Membership in trackers is the success test. If subscribing failed or no SDK was
            // found, the tracker never joined, so it is unsubscribed and null is returned.
            if (trackers.contains(this)) {
                return@runSafely this
            } else {
                unsubscribe()
                return@runSafely null
            }
        }
    }

    private fun isLevelPlayAvailable(): Boolean {
        return AdUtils.isClassAvailable("com.unity3d.mediation.LevelPlay") &&
                AdUtils.isClassAvailable("com.unity3d.mediation.impression.LevelPlayImpressionDataListener") &&
                AdUtils.isClassAvailable("com.unity3d.mediation.impression.LevelPlayImpressionData")
    }

    private fun isIronSourceAvailable(): Boolean {
        return AdUtils.isClassAvailable("com.ironsource.mediationsdk.IronSource") &&
                AdUtils.isClassAvailable("com.ironsource.mediationsdk.impressionData.ImpressionDataListener") &&
                AdUtils.isClassAvailable("com.ironsource.mediationsdk.impressionData.ImpressionData")
    }

    /**
     * After this the tracker holds neither SDK classes, proxy, config nor scope.
     */
    private fun clearReferences() {
        config = null
        listenerProxy = null
        listenerInterface = null
        sdkClass = null
        scope = null
    }

    private fun registerIfReady() {
        if (sdkClass != null && listenerInterface != null && listenerProxy != null) {
            trackers.add(this)
        }
    }

    /**
     * When sdkClass is null, as when no SDK was found, no removal call is made and only the
     * references are cleared.
     */
    private fun unsubscribe() {
        runSafely {
            val removeListenerMethod = sdkClass?.getMethod("removeImpressionDataListener", listenerInterface)
            removeListenerMethod?.invoke(null, listenerProxy)
            clearReferences()
        }
    }

    // Answers calls made on the reflective listener proxy.
    private fun handleProxyCall(
        proxy: Any,
        method: Method,
        args: Array<out Any>?,
        eventBus: EventBus?
    ): Any? {
        // onImpressionSuccess passes its first argument to extractRevenue and returns null. The
        // Object methods are answered by identity so the SDK can store and compare the proxy; for
        // example, equals is true only for the same proxy instance.
        return when (method.name) {
            "onImpressionSuccess" -> {
                extractRevenue(args?.get(0), eventBus)
                null
            }
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            "toString" -> "LevelPlayListener@" + Integer.toHexString(System.identityHashCode(proxy))
            else -> null
        }
    }
}
