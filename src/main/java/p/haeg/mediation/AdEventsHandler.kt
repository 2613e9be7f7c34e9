/*
 * Ties ad lifecycle events to one FeatureData object. A load event stamps the current time on it.
 * A display event publishes it on the event bus as ON_FEATURE_DATA_PREPARED.
 */
package p.haeg.mediation

class AdEventsHandler(eventBus: EventBus?) : CompletableTask(), EventsDataProvider {

    //data
    private lateinit var eventsData: MutableList<EventBusParams<*>>
    override fun getEventsData(): List<EventBusParams<*>> = eventsData
    private var eventBus: EventBus? = eventBus
    private var featureData: FeatureData? = FeatureData()

    /**
     * Fills the lateinit list at construction, so getEventsData never reads it uninitialized.
     */
    init {
        fillEventsData()
    }

    override fun fillEventsData() {
        eventsData = mutableListOf<EventBusParams<*>>(
            EventBusParams(AdEvent.ON_AD_LOADED, ::onAdLoaded),
            EventBusParams(AdEvent.ON_AD_DISPLAYED, ::onAdDisplayed)
        )
    }

    fun onAdDisplayed(data: Any?) {
        featureData?.let {
            eventBus?.publish(AdEvent.ON_FEATURE_DATA_PREPARED, it)
        }
    }

    fun onAdLoaded(data: Any?) {
        featureData?.setLoadTimestamp(System.currentTimeMillis())
    }

    /**
     * Unsubscribes before clearing, so the bus gets the full list. Nulling featureData makes later
     * events do nothing.
     */
    override fun releaseResources() {
        eventBus?.unsubscribeAll(eventsData)
        eventsData.clear()
        featureData?.release()
        featureData = null
        finish()
    }

}
