/*
 * Creates an InMobiBannerHandler from the given params and keeps nothing between calls.
 */
package p.haeg.mediation

/**
 * Builds the handler of an InMobi banner.
 */
class InMobiNativeHandlerFactory {

    fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkHandler = InMobiBannerHandler(adNetworkParams)
}
