/*
 * Adds serving details of a loaded ad to MediatorExtraData.jsonData, creating the object when it
 * is absent and merging into it otherwise. reportResponseInfo stores the mediation adapter and the
 * class name of every adapter response. reportLoadedAd stores the ad and the adapter that served
 * it.
 */
package p.haeg.mediation

import com.google.android.gms.ads.ResponseInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records what a loaded Google Mobile Ads ad tells about its serving on the ad's mediator data:
 * the adapters of its response and the ad itself. The JSON goes with the ad's verdict request.
 */
object AdEventTracker {

    @JvmStatic
    fun reportResponseInfo(responseInfo: ResponseInfo?, extraData: MediatorExtraData) {
        if (responseInfo == null) return
        val adapters = JSONArray()
        // Responses without a class name are skipped.
        responseInfo.adapterResponses?.forEach { response -> response.adapterClassName?.let { adapters.put(it) } }
        // A null mediation adapter name removes that key, because JSONObject.put does so for null
        // values; a second report overwrites both keys.
        extraData.jsonData = (extraData.jsonData ?: JSONObject())
            .put("mediation_adapter", responseInfo.mediationAdapterClassName)
            .put("adapter_responses", adapters)
    }

    /**
     * adapterName is the adapter that served the ad, the one the network is resolved from.
     */
    @JvmStatic
    fun reportLoadedAd(ad: Any?, extraData: MediatorExtraData, adapterName: String?) {
        ad?.let { extraData.setAdObject(it) }
        extraData.jsonData = (extraData.jsonData ?: JSONObject()).put("adapter", adapterName)
    }
}
