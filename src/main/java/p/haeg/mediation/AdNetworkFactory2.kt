/*
 * Picks the controller for an ad network: params flagged as extended get an
 * ExtendedAdNetworkController, and all others get a StandardAdNetworkController.
 */
package p.haeg.mediation

class AdNetworkFactory2 : AdNetworkControllerFactory {

    override fun createController(adNetworkParams: AdNetworkParams): AdNetworkController {
        return if (adNetworkParams.isExtended) {
            ExtendedAdNetworkController(adNetworkParams)
        } else {
            StandardAdNetworkController(adNetworkParams)
        }
    }

}
