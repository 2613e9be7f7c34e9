/*
 * A single-method interface, so Kotlin callers can pass a lambda.
 */
package p.haeg.mediation

/**
 * Receives the outcome of a remote-config pass; a null result is passed on as it is.
 */
fun interface AdLoadCallback {
    fun onResult(result: AdLoadResult?)
}
