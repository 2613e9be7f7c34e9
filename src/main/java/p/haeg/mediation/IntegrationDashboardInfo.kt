/*
 * Holds one dashboard snapshot of the launch count, date, device, app and section data, and turns
 * it into a JSON object with nested device_info and app_info objects.
 */
package p.haeg.mediation

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import org.json.JSONArray
import org.json.JSONObject

internal data class IntegrationDashboardInfo(
    val launchCount: Int,
    val date: String,
    val deviceInfo: DeviceInfo,
    val appInfo: AppInfo,
    val sections: List<DashboardSection>,
) {
    fun toJson(context: Context?): JSONObject {
        val baseInfo = JSONObject().apply {
            put("model", deviceInfo.model)
            put("system_version", deviceInfo.systemVersion)
        }

        val appInfo = JSONObject().apply {
            put("version", appInfo.version)
            put("build", appInfo.build)
        }


        return JSONObject().apply {
            put("launch_count", launchCount)
            put("date", date)
            put("device_info", baseInfo)
            put("app_info", appInfo)
            // Without a context, both alsk and sections are left out, because the AppLovin key and
            // each section's JSON need a context.
            context?.let {
                put(
                    "alsk",
                    AppLovinSdk.getInstance(it).sdkKey
                )
                put("sections", JSONArray().apply {
                    sections.forEach { section ->
                        put(section.toJson(it))
                    }
                })
            }
        }
    }
}
