/*
 * Interstitial variant of BaseAdNetwork built from MediationParams, adding no behavior.
 */
package p.haeg.mediation

internal class InterstitialMediationParams(
    mediationParams: MediationParams
) : BaseAdNetwork<Any>(mediationParams)
