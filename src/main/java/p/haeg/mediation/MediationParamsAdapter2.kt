/*
 * Specializes BaseAdNetwork with type argument Any and passes mediationParams straight to its
 * constructor.
 */
package p.haeg.mediation

class MediationParamsAdapter2(mediationParams: MediationParams) :
    BaseAdNetwork<Any>(mediationParams)
