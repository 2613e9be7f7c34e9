/*
 * Binds MediationParams to BaseAdNetwork with an untyped Any? ad.
 */
package p.haeg.mediation

class MediationParamsAdapter(mediationParams: MediationParams) :
    BaseAdNetwork<Any?>(mediationParams) {
}
