/*
 * Adds no members of its own and only passes mediation parameters to BaseAdNetwork, typed Any.
 */
package p.haeg.mediation

internal class MediationParamsAdapter3(mediationParams: MediationParams) : BaseAdNetwork<Any>(mediationParams)
