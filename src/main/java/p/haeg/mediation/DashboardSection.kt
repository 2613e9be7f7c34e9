/*
 * Turns one dashboard section into JSON: the header text resolved with the given Context goes
 * under "title", and each item's own toJson output, in list order, goes into an "items" array.
 */
package p.haeg.mediation

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

data class DashboardSection(
    val header: AhText,
    val items: List<ReportItem>,
    val tab: DashboardTab
) {
    fun toJson(context: Context): JSONObject {
        return JSONObject().apply {
            put("title", header.getText(context))
            val jsonArray = JSONArray()
            items.forEach {
                jsonArray.put(it.toJson(context))
            }
            put("items", jsonArray)
        }
    }
}
