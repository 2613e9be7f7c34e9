/*
 * Adds nothing of its own; all behaviour comes from BaseAdNetwork, with Any as the ad type.
 */
package p.haeg.mediation

class DefaultBannerAdapter(mediationParams: MediationParams) : BaseAdNetwork<Any>(mediationParams)
