/*
 * Models SDK initialization as a sealed hierarchy: three singleton states with fixed toString
 * names, and Failed, which carries the failure reason and gets data-class equality and toString.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.InitializationFailureReason

sealed class InitState {
    object NotInitialized : InitState() {
        override fun toString(): String = "NotInitialized"
    }

    object Initialized : InitState() {
        override fun toString(): String = "Initialized"
    }

    object Initializing : InitState() {
        override fun toString(): String = "Initializing"
    }

    data class Failed(val reason: InitializationFailureReason) : InitState()
}
