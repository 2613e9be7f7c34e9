/*
 * Resolves dashboard text through one getText(context) call: Resource looks its id up in the
 * context's resources on every call, while Plain returns its string unchanged.
 */
package p.haeg.mediation

import android.content.Context

/**
 * A text of the dashboard: a string resource, resolved only when a context is at hand, or a plain
 * string.
 */
sealed class AhText {

    abstract fun getText(context: Context): String

    data class Resource(val resId: Int) : AhText() {
        override fun getText(context: Context): String = context.getString(resId)
    }

    data class Plain(val text: String) : AhText() {
        override fun getText(context: Context): String = text
    }
}
