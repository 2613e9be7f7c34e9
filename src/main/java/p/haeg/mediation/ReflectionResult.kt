/*
 * Carries one lookup outcome from ReflectionHelper. A not-found result has no value or parent and
 * an empty path, so callers test isFound rather than value.
 */
package p.haeg.mediation

/**
 * Outcome of following a cached field path: whether a value was reached, the value, the object or
 * container it was read from, and the dotted field names walked.
 */
class ReflectionResult<T>(
    val isFound: Boolean,
    val value: T?,
    val parent: Any?,
    val path: String
) {
    companion object {
        @JvmStatic
        fun <T> notFound(): ReflectionResult<T> = ReflectionResult(false, null, null, "")
    }
}
