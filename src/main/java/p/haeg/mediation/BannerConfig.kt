/*
 * Builds the banner settings from a root JSON object. The constructor takes the sub-object stored
 * under adFormat, and init runs parseAll. Each parse method reads one key from that sub-object,
 * deserializes it with Gson into a details type, and uses an empty default when the key is absent.
 * Every field is therefore set once construction returns.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONObject

class BannerConfig(
    obj: JSONObject?,
) : PlayerConfigHolder(obj, "banner") {

    lateinit var data: RefJsonConfigAdNetworksDetails
    lateinit var dataSecond: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefJsonConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails
    lateinit var googleObject: RefJsonConfigAdNetworksDetails
    lateinit var maxObject: RefJsonConfigAdNetworksDetails
    private lateinit var dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails

    val gson: Gson = GsonBuilder().create()
    /**
     * Starts as an empty object, so a null root or a missing format key gives defaults everywhere.
     * If the key holds something other than an object, optJSONObject yields null, and the safe
     * calls in each parser also fall back to defaults.
     */
    var jsonData: JSONObject? = JSONObject()

    /**
     * Kotlin runs property initializers and init blocks in the order they are written. This block
     * must stay below gson and jsonData, or parseAll would run while both are still unset.
     */
    init {
        obj?.let {
            if (it.has(adFormat)) {
                jsonData = it.optJSONObject(adFormat)
            }
        }
        parseAll()
    }

    /**
     * All parsers here share one pattern: optJSONObject on a fixed key, then Gson on its string
     * form, then the empty instance of the same type when nothing is found.
     */
    fun parseCreativeId() {
        val jsonObject = jsonData?.optJSONObject("crid")
        val obj = jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        }
        creativeId = obj ?: RefJsonConfigAdNetworksDetails()
    }

    fun parseData() {
        val jsonObject = jsonData?.optJSONObject("data")
        val obj = jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        }
        data = obj ?: RefJsonConfigAdNetworksDetails()
    }

    fun parseDynamicPoller() {
        val jsonObject =
            jsonData?.optJSONObject("ddpc")
                ?: run {
                    // The early return skips the Gson step when "ddpc" is absent, so the field
                    // still gets a default value.
                    dynamicPollerConfig = RefDynamicPollerConfigAdNetworksDetails()
                    return
                }
        dynamicPollerConfig =
            gson.fromJson(
                jsonObject.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
    }

    fun parseDataSecond() {
        val jsonObject = jsonData?.optJSONObject("ds")
        val obj = jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        }
        dataSecond = obj ?: RefStringConfigAdNetworksDetails()
    }

    fun parseGoogleObject() {
        val jsonObject =
            jsonData?.optJSONObject("g_obj")
        val obj = jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        }
        googleObject = obj ?: RefJsonConfigAdNetworksDetails()
    }

    fun parseMaxObject() {
        val jsonObject =
            jsonData?.optJSONObject("m_obj")
        val obj = jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        }
        maxObject = obj ?: RefJsonConfigAdNetworksDetails()
    }

    fun parseWebView() {
        val jsonObject = jsonData?.optJSONObject("wv")
        val obj = jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
        webView = obj ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * The parsers do not depend on each other, so their order is free. This method is public and
     * jsonData is a var, so callers can replace jsonData and reparse.
     */
    fun parseAll() {
        parseData()
        parseDataSecond()
        parseCreativeId()
        parseWebView()
        parseGoogleObject()
        parseMaxObject()
        parseDynamicPoller()
    }

}
