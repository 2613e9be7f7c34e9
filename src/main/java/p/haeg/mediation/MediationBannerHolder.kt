/*
 * Banner holder that adds nothing to AbstractAdAnalyzer and fixes its type to Any.
 */
package p.haeg.mediation

class MediationBannerHolder(mediationParams: MediationParams) :
    AbstractAdAnalyzer<Any>(mediationParams)
