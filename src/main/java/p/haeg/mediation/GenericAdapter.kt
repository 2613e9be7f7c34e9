/*
 * An adapter that adds nothing and passes mediation parameters straight to BaseAdNetwork.
 */
package p.haeg.mediation

internal class GenericAdapter(mediationParams: MediationParams) : BaseAdNetwork<Any>(mediationParams)
