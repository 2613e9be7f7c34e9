/*
 * Models a status as either a fixed string resource or free text, each carried as an AhText value
 * for display.
 */
package p.haeg.mediation

import com.mibefen.sdk.R

sealed class AhStatus(val value: AhText) {
    object Enabled : AhStatus(value = AhText.Resource(R.string.ah_enabled))
    object Disabled : AhStatus(value = AhText.Resource(R.string.ah_disabled))
    object Integrated: AhStatus(value = AhText.Resource(R.string.ah_integrated))
    data class Other(val other: String) : AhStatus(value = AhText.Plain(other))

    companion object {
        /**
         * true maps to Enabled and false to Disabled; Integrated and Other are never produced
         * here.
         */
        fun fromBoolean(value: Boolean) = if (value) Enabled else Disabled
    }
}
