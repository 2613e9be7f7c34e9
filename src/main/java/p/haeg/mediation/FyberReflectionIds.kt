/*
 * Groups the reflection ids for the Fyber lookups into one immutable value, from the ad spot
 * manager through to the VAST, HTML and response tags.
 */
package p.haeg.mediation

internal data class FyberReflectionIds(
    val inneractiveAdSpotManager: ReflectionId,
    val cid: ReflectionId,
    val inneractiveFullscreenUnitController : ReflectionId,
    val fullscreenUnitControllerString : ReflectionId,
    val inneractiveAdSpotString: ReflectionId,
    val vastTag: ReflectionId,
    val vastEscapedTag: ReflectionId,
    val htmlViewTag: ReflectionId,
    val tnsResponse: ReflectionId
)
