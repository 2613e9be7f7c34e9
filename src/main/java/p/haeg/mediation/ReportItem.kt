/*
 * Models the rows of an integration report and turns each row into a JSON object, using a context
 * for string resources. Most rows reduce to a title/value pair. Switches and ad format statuses do
 * this by delegating to LabelValueItem. Network rows write their own keys along with a type
 * marker. Unit ID lists are written as a JSON array and also have a plain text form.
 */
package p.haeg.mediation

import android.content.Context

import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat

import org.json.JSONArray
import org.json.JSONObject

sealed class ReportItem {

    /**
     * Rows that do not override this produce an empty object.
     */
    open fun toJson(context: Context): JSONObject = JSONObject()

    data class LabelValueItem(
        val label: AhText,
        val value: AhText,
    ) : ReportItem() {

        override fun toJson(context: Context): JSONObject {

            return JSONObject().apply {

                put("title", label.getText(context))
                put("value", value.getText(context))

            }

        }

    }

    data class SwitchItem(
        val title: AhText,
        val description: AhText,
        val isChecked: () -> Boolean,
        val onCheckedChange: (Boolean) -> Unit,
    ) : ReportItem() {

        override fun toJson(context: Context): JSONObject {

            // The checked callback is called at serialization time, so the JSON shows the state at
            // that moment.
            val status = AhStatus.fromBoolean(isChecked())

            // Reuses the label/value serialization, with the switch title as the label and the
            // status text as the value.
            return LabelValueItem(
                title,
                status.value,
            ).toJson(context)

        }

    }

    data class AdNetworkItem(
        val name: String,
        val sdkVersion: String,
        val supportedVersionRange: String,
        val interstitialTimeLimit: String?,
        val rewardedTimeLimit: String?,
        val status: AdapterStatus,
    ) : ReportItem() {

        override fun toJson(context: Context): JSONObject {

            return JSONObject().apply {

                put("name", name)
                put("type", "network_info")
                put("version", sdkVersion)
                put("supported_versions", supportedVersionRange)
                put("status", StatusFormatter.format(status, context))
                // A null time limit is still passed as the format argument and is formatted as the
                // text null.
                put("rewardedTimeLimit", context.getString(R.string.ah_rewarded_time_limit_arg, rewardedTimeLimit))
                put("interstitialTimeLimit", context.getString(R.string.ah_interstitial_time_limit_arg, interstitialTimeLimit))

            }

        }

    }

    data class AdFormatHeader(val adFormat: AdFormat) : ReportItem() {

        override fun toJson(context: Context): JSONObject {
            return JSONObject().apply {
                put("title", adFormat.toString())
                // Headers keep the title/value shape by using an empty value.
                put("value", "")
            }
        }

    }

    data class AdFormatItem(val adFormatStatus: IntegrationStatus) : ReportItem() {

        override fun toJson(context: Context): JSONObject {
            // The status text becomes the title and the detail text becomes the value.
            return LabelValueItem(
                adFormatStatus.statusText(),
                adFormatStatus.detailText(),
            ).toJson(context)
        }

    }

    data class AdFormatUnitIDs(val unitIDs: List<String>) : ReportItem() {

        override fun toJson(context: Context): JSONObject {

            return JSONObject().apply {

                put("title", "Monitored Ad Unit IDs")

                val array = JSONArray()

                // The array keeps the list order, and an empty list gives an empty array.
                unitIDs.forEach { unitId -> array.put(unitId) }

                put("value", array)

            }

        }

        /**
         * Returns the no-data string for an empty list; otherwise the IDs are joined with blank
         * lines between them.
         */
        fun describe(context: Context): String {

            if (unitIDs.isEmpty()) {

                return context.getString(R.string.ah_ad_unit_no_data)

            } else {

                return unitIDs.joinToString("\n\n")

            }

        }

    }

}
