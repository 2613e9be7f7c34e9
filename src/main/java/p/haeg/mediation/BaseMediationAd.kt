/*
 * A BaseAdNetwork over an untyped ad that adds no behaviour of its own.
 */
package p.haeg.mediation

class BaseMediationAd(mediationParams: MediationParams) :
    BaseAdNetwork<Any?>(mediationParams) {
}
