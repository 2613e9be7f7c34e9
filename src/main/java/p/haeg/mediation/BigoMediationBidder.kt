/*
 * Bigo bidder that adds nothing to BaseAdNetwork beyond forwarding its params.
 */
package p.haeg.mediation

class BigoMediationBidder(
    mediationParams: MediationParams
) : BaseAdNetwork<Any>(
    mediationParams
)
