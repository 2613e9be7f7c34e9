package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * How AdViewLoader polls for a view that appears late: the first delay, the overall timeout, how
 * often the delay doubles, where it runs, and the key under which its durations are kept.
 * maxAttempts 0 means no limit other than the timeout.
 */
data class DynamicPollerParams(
    val initialDelay: Long,
    val timeoutMillis: Long,
    val delayMultiplier: Double,
    val scope: CoroutineScope,
    val cacheKey: String?,
    val tag: String?,
    val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    val backgroundDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val maxAttempts: Int = 0,
)
