/*
 * Gives BaseMediationAdapter a concrete form with no added behaviour.
 */
package p.haeg.mediation

class MediationAdapterImpl(
    mediationParams: MediationParams
): BaseMediationAdapter<Any>(mediationParams)
