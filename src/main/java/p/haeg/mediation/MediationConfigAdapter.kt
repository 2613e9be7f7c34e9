/*
 * Binds AbstractAdAnalyzer to Any and forwards mediationParams to its constructor.
 */
package p.haeg.mediation

internal class MediationConfigAdapter(
    mediationParams: MediationParams
) : AbstractAdAnalyzer<Any>(mediationParams)
