/*
 * Rewarded variant of BaseAdNetwork built from MediationParams, adding no behavior.
 */
package p.haeg.mediation

internal class RewardedMediationParams(
    mediationParams: MediationParams
) : BaseAdNetwork<Any>(mediationParams)
