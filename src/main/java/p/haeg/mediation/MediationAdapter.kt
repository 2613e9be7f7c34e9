/*
 * Binds MediationParams to the generic ad analyzer, typed with Any.
 */
package p.haeg.mediation

class MediationAdapter(
    mediationParams: MediationParams
) : AbstractAdAnalyzer<Any>(mediationParams)
