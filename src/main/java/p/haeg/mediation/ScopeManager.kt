/*
 * Creates coroutine scopes on Dispatchers.Default with a SupervisorJob, so a failing child does
 * not cancel its siblings. Uncaught exceptions are sent to the error logger and event reporter.
 * The background and main factories both return fresh scopes of this same kind.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

object ScopeManager {

    /**
     * Lazy, so it is first built on access, after exceptionHandler (declared below) has been
     * initialized.
     */
    private val sharedScope: CoroutineScope by lazy {
        newScope()
    }

    fun getDefaultScope(): CoroutineScope = sharedScope

    fun newScope(): CoroutineScope {
        val job = SupervisorJob()
        val dispatcher = Dispatchers.Default
        return CoroutineScope(job + dispatcher + exceptionHandler)
    }

    fun cancelScope(scope: CoroutineScope?) {
        scope?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }

    fun createBackgroundScope(): CoroutineScope = newScope()
    fun createMainScope(): CoroutineScope = newScope()

    /**
     * Reports what a coroutine of these scopes throws, instead of letting it crash the app.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        ErrorLogger.logError(throwable)
        EventReporter.reportException(throwable)
    }
}
