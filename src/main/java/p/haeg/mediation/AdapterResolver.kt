/*
 * A null result means the extractor's ad does not belong to this resolver's network.
 */
package p.haeg.mediation

/**
 * Matches a mediated bidding ad to the network that won it, from the data read out of the
 * mediator's ad; gives the factory of that network's handler, or null when the ad is not its.
 */
interface AdapterResolver {
    fun match(metaDataExtractor: AdDataExtractor<*>?): AdapterFactory?
}
