/*
 * Runs a stored callback at most once: create stores it, finish invokes it on its first call after
 * create and ignores later calls, and subclasses supply releaseResources.
 */
package p.haeg.mediation

import java.util.concurrent.atomic.AtomicBoolean

abstract class CompletableTask {
    private var onDoneCallback: (() -> Unit)? = null
    private val finished = AtomicBoolean(false)

    open fun create(onDoneCallback: () -> Unit): CompletableTask? {
        this.onDoneCallback = onDoneCallback
        return this
    }

    fun finish() {
        // If finish runs before create, nothing happens and the task stays unfinished, so a later
        // finish still fires the callback.
        onDoneCallback?.let { callback ->
            if (!finished.get()) {
                finished.set(true)
                callback()
            }
        }
    }

    abstract fun releaseResources()
}
