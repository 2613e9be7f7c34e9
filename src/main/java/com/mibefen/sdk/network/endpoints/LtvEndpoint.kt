/*
 * A request that uploads one period's LTV records. The body's top level is the meta data object's
 * own JSON fields, the ad list is added under "ads", and the whole is wrapped in the SDK's data
 * envelope.
 */
package com.mibefen.sdk.network.endpoints

import com.google.gson.Gson
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.features.ltv.LtvMetaData
import org.json.JSONArray
import org.json.JSONObject
import p.haeg.mediation.AdRequestPayload
import p.haeg.mediation.AdSdkManager
import p.haeg.mediation.BaseJsonRequest

/**
 * Uploads the LTV records of one period with the period's meta data.
 */
class LtvEndpoint(
    private val ltvMetaData: LtvMetaData,
    private val ltvAds: List<LtvAd>
) : BaseJsonRequest<Any>() {

    /**
     * The URL is built the same way as the other endpoints: an https prefix, then the configured
     * or default base, then the configured or default path.
     */
    override fun getUrl(): String =
        "https:" + AdSdkManager.getString("apiUrl", "//gw.adservice.example/api/") +
                AdSdkManager.getString("ltvEndpoint", "ltv")

    override fun getBody(): JSONObject {
        val gson = Gson()
        // The meta data is serialized first and forms the top level. put then adds "ads" beside
        // its fields and replaces any existing key with that name.
        val data = JSONObject(gson.toJson(ltvMetaData)).put("ads", JSONArray(gson.toJson(ltvAds)))
        return AdRequestPayload(null as String?, null as AdSdk?).buildDataEnvelope(true, false, false, "json", data)
    }
}
