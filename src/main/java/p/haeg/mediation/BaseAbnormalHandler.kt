/*
 * Collects a result flag and logs through setters and sends both in one DEBUG event; until they
 * are set, the result reads false and the logs null.
 */
package p.haeg.mediation

/**
 * A check run on an abnormal ad: it keeps its outcome and the logs it was given, and reports a
 * failed check with both.
 */
abstract class BaseAbnormalHandler {
    private var result = false
    private var logs: String? = null

    fun setResult(result: Boolean) {
        this.result = result
    }

    fun setLogs(logs: String) {
        this.logs = logs
    }

    fun reportFailure(message: String) {
        EventReporter.sendEvent(ErrorType.DEBUG, "$message\nResult [$result]", logs)
    }
}
