/*
 * Pairs a VAST reflection id with an MRAID one that defaults to UNCACHEABLE.
 */
package p.haeg.mediation

data class BigoRefIdParams(
    val vastRefId: ReflectionId,
    val mraidRefId: ReflectionId = ReflectionId.UNCACHEABLE
)
