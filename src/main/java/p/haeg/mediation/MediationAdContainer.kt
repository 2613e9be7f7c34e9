/*
 * A concrete BaseAdNetwork over untyped ads, built straight from mediation parameters without
 * overrides.
 */
package p.haeg.mediation

class MediationAdContainer(mediationParams: MediationParams) :
    BaseAdNetwork<Any>(mediationParams)
