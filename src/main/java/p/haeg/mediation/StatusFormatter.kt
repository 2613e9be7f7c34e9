/*
 * format maps each AdapterStatus to a fixed emoji and a string resource, joined by one space.
 */
package p.haeg.mediation

import adsdk.core.mediation.StatusEmoji
import android.content.Context
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.model.AdapterStatus

/**
 * Renders an adapter status as an emoji followed by its localized name.
 */
object StatusFormatter {

    fun format(status: AdapterStatus, context: Context): String {
        // The when has no else, so every AdapterStatus value needs its own branch for this to
        // compile.
        return when (status) {
            AdapterStatus.COMPLETE ->
                "${StatusEmoji.CHECKBOX.unicode} ${context.getString(R.string.ah_integrated)}"
            AdapterStatus.VERSION_MISMATCH ->
                "${StatusEmoji.WARNING.unicode} ${context.getString(R.string.ah_version_mismatch)}"
        }
    }
}
