/*
 * Banner variant of BaseAdNetwork built from MediationParams, adding no behavior.
 */
package p.haeg.mediation

internal class BannerMediationParams(
   mediationParams: MediationParams
) : BaseAdNetwork<Any>(mediationParams)
