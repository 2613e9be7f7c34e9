/*
 * Runs on the given dispatcher and passes ANR traces to the callback, tracking progress through a
 * timestamp kept in PreferenceStore.
 */
package p.haeg.mediation

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Reads the ANRs the platform kept for this app (Android R and later) and hands each trace not
 * read before to the callback, with the tag "ANR". The time of the newest one read is kept in
 * preferences, so each ANR goes out once.
 */
internal object AnrHistoryReader {

    private const val LAST_READ_KEY = "anr_last_ts"

    /** Needs Android R or later, which the caller checks. */
    fun read(context: Context, dispatcher: CoroutineDispatcher, callback: (String, String) -> Unit) {
        ScopeManager.getDefaultScope().launch(dispatcher) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return@launch
            // Zero means nothing has been read yet, so on the first run every kept ANR passes the
            // filter.
            val lastRead = PreferenceStore.getInstance().getLong(LAST_READ_KEY, 0L)
            // A pid of 0 and a max of 0 ask for every kept exit record of the package; sorting
            // oldest first lets the last record mark progress.
            val anrs = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 0)
                .filter { it.reason == ApplicationExitInfo.REASON_ANR && it.timestamp > lastRead }
                .sortedBy { it.timestamp }
            for (info in anrs) {
                // An ANR without a readable trace is skipped but still counts as read, because the
                // stored mark comes from the whole list.
                val trace = info.traceInputStream?.bufferedReader()?.use { it.readText() } ?: continue
                callback(trace, "ANR")
            }
            anrs.lastOrNull()?.let { PreferenceStore.getInstance().putLong(LAST_READ_KEY, it.timestamp) }
        }
    }
}
