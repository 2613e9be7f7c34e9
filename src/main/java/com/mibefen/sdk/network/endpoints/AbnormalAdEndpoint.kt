/*
 * A request that uploads aggregated abnormal-ad rows as JSON. getUrl joins config values, each
 * with a default, and getBody serializes the list with Gson inside the SDK's data envelope.
 */
package com.mibefen.sdk.network.endpoints

import com.google.gson.Gson
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.abnormalads.AggAbNormalAd
import org.json.JSONArray
import org.json.JSONObject
import p.haeg.mediation.AdRequestPayload
import p.haeg.mediation.AdSdkManager
import p.haeg.mediation.BaseJsonRequest

/**
 * Uploads one batch of aggregated abnormal-ad rows.
 */
class AbnormalAdEndpoint(
    private val abNormalAds: List<AggAbNormalAd>
) : BaseJsonRequest<Any>() {

    /**
     * The scheme is prefixed here, so apiUrl values are scheme-relative, as the default is; a
     * missing key falls back to its default.
     */
    override fun getUrl(): String =
        "https:" + AdSdkManager.getString("apiUrl", "//gw.adservice.example/api/") +
                AdSdkManager.getString("abnormalEndpoint", "abnormal")

    override fun getBody(): JSONObject {
        // The Gson text is parsed back into a JSONArray so that "ads" nests as structured JSON
        // rather than as a string; an empty list gives [].
        val data = JSONObject().put("ads", JSONArray(Gson().toJson(abNormalAds)))
        return AdRequestPayload(null as String?, null as AdSdk?).buildDataEnvelope(true, false, false, "json", data)
    }
}
