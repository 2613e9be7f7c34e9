/*
 * Builds a JSON request reporting ads that were not monitored. The body carries the current
 * session uuid as "pimp" and the previous one, read from preferences, as "prevPimp". Each body
 * build stores the current uuid, so the next request reports it as the previous one.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.uan.UANData
import org.json.JSONArray
import org.json.JSONObject

class UanEventsRequest<T>(
    private val uanEvents: MutableList<UANData>
) : BaseJsonRequest<T>() {

    override fun getBody(): JSONObject {


        val notMonitoredAdsJson = JSONArray()
        // Events are serialized in list order; an empty list sends an empty array.
        uanEvents.forEach { notMonitoredAdsJson.put(it.serialize()) }

        val sessionUuid = SdkSession.sessionUuid
        // On the first request nothing is stored yet, so this is null and org.json's put leaves
        // "prevPimp" out of the payload.
        val prevPimp = PreferenceStore.getInstance().getString(
            "prev_pimp",
            null
        )

        val payloadJson = JSONObject().apply {
            put("prevPimp", prevPimp)
            put("notMonitoredAds", notMonitoredAdsJson)
        }

        val buildParams = AdRequestPayload(null as String?, null as AdSdk?).buildDataEnvelope(
            false,
            false,
            false,
            "json",
            payloadJson
        )
        buildParams.put("pimp", sessionUuid)
        //Save the current pimp uuid to be used for the next request
        PreferenceStore.getInstance().putString(
            "prev_pimp",
            sessionUuid.toString()
        )
        return buildParams
    }

    override fun getUrl(): String {
        // The configured apiUrl is appended straight after "https:", so it must begin with "//";
        // the endpoint path is then appended to it.
        var url = "https:"
        url += AdSdkManager.getString("apiUrl", "//gw.adservice.example/api/")
        url += AdSdkManager.getString("sdkUanEndpoint", SDK_UAN_ENDPOINT)
        return url
    }

    private companion object {
        private const val SDK_UAN_ENDPOINT = "v1/sdkuan"

    }
}
