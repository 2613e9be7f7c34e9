package p.haeg.mediation

/**
 * The reflection id under which an extractor's JSON search is cached.
 */
data class ReflectionDetails(val jsonId: ReflectionId)
