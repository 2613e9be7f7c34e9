/*
 * Bundles four reflection ids for AppLovin full-screen ads into one immutable value.
 */
package p.haeg.mediation

data class ApplovinFullScreenRefIds(
    val obj: ReflectionId,
    val json: ReflectionId,
    val creativeId: ReflectionId,
    val tag: ReflectionId
)
