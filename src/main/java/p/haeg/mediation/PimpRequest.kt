/*
 * Builds a JSON request whose URL joins https: with the apiUrl and pimpEndpoint settings, each
 * with a default, and whose body wraps PimpData.collect() in a data envelope.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.pimp.PimpData
import com.mibefen.sdk.engine.AdSdk
import org.json.JSONObject

class PimpRequest<T> : BaseJsonRequest<T>() {

    override fun getUrl(): String {
        // Only https: is prepended, so apiUrl must begin with //.
        return "https:${
            AdSdkManager.getString("apiUrl", "//gw.service.example/api/")
        }${
            AdSdkManager.getString("pimpEndpoint", "v1/sdkpimp")
        }"
    }

    override fun getBody(): JSONObject = AdRequestPayload(null as String?, null as AdSdk?).buildDataEnvelope(
        true,
        false,
        false,
        "json",
        PimpData.collect(),
    )
}
