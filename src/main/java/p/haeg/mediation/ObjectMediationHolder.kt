/*
 * Same shape as the banner holder: an AbstractAdAnalyzer over Any with no added behaviour.
 */
package p.haeg.mediation

class ObjectMediationHolder(mediationParams: MediationParams) :
    AbstractAdAnalyzer<Any>(mediationParams)
