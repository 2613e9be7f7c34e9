/*
 * Ordinals follow declaration order, so reordering the constants changes any stored or compared
 * ordinal.
 */
package p.haeg.mediation

/**
 * Outcome of a remote-config pass: the first success, a later periodic one, or a failure that
 * stops the SDK.
 */
enum class AdLoadResult {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP
}
