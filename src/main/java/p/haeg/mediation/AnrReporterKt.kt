/*
 * Starts ANR monitoring and sorts the traces it captures. startAnrWatch acts only when a context
 * and a foreground activity exist. On Android R and newer it reads ANR history through
 * AnrReportCallback; on older versions it starts a watchdog whose errors reach reportError. Both
 * paths end in reportAnrStack, which sends an SDK or app ANR event with ad references put before
 * the trace.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher

fun startAnrWatch(taskDispatcher: CoroutineDispatcher) {
    try {
        MibeFen.getContext()?.takeIf { ForegroundActivityManager.hasForegroundActivity() }?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AnrHistoryReader.read(it, taskDispatcher, AnrReportCallback)
            } else {
                AnrWatchdog.start(::reportError)
            }
        }
    } catch (e: Exception) {
        ErrorLogger.logException(e)
    }
}

fun reportError(errorWrapper: ErrorWrapper) {
    errorWrapper.cause?.let { AdUtils.stackTraceToString(it)?.let { it1 -> reportAnr(it1) } }
}

internal fun reportAnr(data: String, tag: String = "ANR") {
    reportAnrStack(data, tag)
}

internal fun reportAnrStack(data: String, tag: String) {
    // With limit = 2 only the first ')' splits, so "main (x) at y" gives "main (x" and " at y"; a
    // trace with no ')' sends no event.
    val split = data.split("\\)".toRegex(), limit = 2)
    if (split.size > 1) {
        // Traces whose first section reports a runnable state are not reported
        if (split[0].contains("state = RUNNABLE") || split[0].contains("tid=1 Runnable")) {
            return
        }
        // Mediation-integrated setups put direct mediation references before the trace; other
        // setups put the general adReferences there.
        val adRefs = if (AdQualitySdkManager.adQualityManager.isMediationIntegrated()) {
            "${AdQualitySdkManager.adQualityManager.directMediationAdReferences}\n\n$data"
        } else {
            "${AdQualitySdkManager.adReferences}\n\n$data"
        }
        // Traces that mention the SDK's own packages count as SDK ANRs
        if (split[1].contains("p.haeg.mediation") || split[1].contains("com.mibefen")) {
            EventReporter.sendEvent(ErrorType.SDK_ANR, tag, adRefs)
        } else {
            EventReporter.sendEvent(ErrorType.APP_ANR, tag, adRefs)
        }
    }
}
