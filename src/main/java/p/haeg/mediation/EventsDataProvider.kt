/*
 * Contract for features that subscribe to an ad's event bus through a list of EventBusParams.
 */
package p.haeg.mediation

/**
 * A feature that listens on an ad's event bus: fillEventsData builds its subscriptions, which the
 * holder of the feature then subscribes and later removes.
 */
interface EventsDataProvider {
    fun getEventsData(): List<EventBusParams<*>>

    fun fillEventsData()
}
