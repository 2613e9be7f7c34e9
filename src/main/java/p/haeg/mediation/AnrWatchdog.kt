/*
 * Detects a blocked main thread from a daemon thread by checking whether a tick posted to it has
 * run. The running flag keeps a second start from spawning another thread.
 */
package p.haeg.mediation

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Below Android R: a background thread posts a tick to the main thread every interval; when a
 * tick has not run by the next check, the main thread is taken as not responding and its stack
 * goes to the callback once, until the main thread answers again. One watchdog runs per process.
 */
internal object AnrWatchdog {

    private const val INTERVAL_MS = 5000L

    private val running = AtomicBoolean(false)

    fun start(callback: (ErrorWrapper) -> Unit) {
        if (!running.compareAndSet(false, true)) return
        val mainHandler = Handler(Looper.getMainLooper())
        Thread({
            // This is reset whenever a tick runs, so one long stall is reported once, and a later,
            // separate stall is reported again.
            var reported = false
            while (running.get()) {
                // A fresh flag is made each round, so a tick that runs late cannot mark a later
                // round as answered.
                val answered = AtomicBoolean(false)
                mainHandler.post { answered.set(true) }
                try {
                    Thread.sleep(INTERVAL_MS)
                } catch (e: InterruptedException) {
                    break
                }
                if (answered.get()) {
                    reported = false
                } else if (!reported) {
                    reported = true
                    callback(ErrorWrapper.forMainThread(INTERVAL_MS))
                }
            }
            running.set(false)
        }, "mibefen-anr-watchdog").apply { isDaemon = true }.start()
    }
}
