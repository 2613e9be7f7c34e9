package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Parses the JSON configuration of one ad format into generic configuration details.
 *
 * Subclasses can extend the parsing by overriding the `parseAll()` method and invoking
 * the parent implementation.
 */
open class AdConfigParser2(obj: JSONObject?, adFormat: String?) : PlayerConfigHolder(obj, adFormat) {
    val gson: Gson = GsonBuilder().create()

    var configJson: JSONObject? = JSONObject()

    lateinit var obj: RefGenericConfigAdNetworksDetails

    lateinit var wv: RefGenericConfigAdNetworksDetails

    lateinit var data: RefStringConfigAdNetworksDetails

    /**
     * Parsing runs inside init, so an override of parseAll executes before the subclass's own
     * property initializers; fields it sets may be overwritten or still uninitialized there.
     */
    init {
        // When the format key is missing or obj is null, configJson stays an empty object and
        // every section falls back to defaults.
        if (obj?.has(adFormat) == true) {
            // optJSONObject returns null if the key holds a non-object value, and the parse
            // methods then use defaults.
            configJson = obj.optJSONObject(adFormat)
        }
        parseAll()
    }

    /**
     * Parses the JSON object for the "obj" key into [obj].
     */
    fun parseObjDetails() {
        // A missing "obj" section gives default details, so obj is always initialized after
        // parseAll.
        obj = (configJson?.optJSONObject("obj")?.toString()
            ?.let {
                gson.fromJson(
                    it,
                    RefGenericConfigAdNetworksDetails::class.java
                )
            })
            ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Parses the JSON object for the "wv" key into [wv].
     */
    fun parseWvDetails() {
        wv = (configJson?.optJSONObject("wv")?.toString()
            ?.let {
                gson.fromJson(
                    it,
                    RefGenericConfigAdNetworksDetails::class.java
                )
            })
            ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Parses the JSON object for the "data" key into [data].
     */
    fun parseDataDetails() {
        data = (configJson?.optJSONObject("data")?.toString()
            ?.let {
                gson.fromJson(
                    it,
                    RefStringConfigAdNetworksDetails::class.java
                )
            })
            ?: RefStringConfigAdNetworksDetails()
    }

    /**
     * Parses all core configuration sections including [obj], [wv], and [data].
     * Subclasses can override this method to parse additional sections.
     */
    open fun parseAll() {
        // These three calls initialize the lateinit fields; an override that skips the parent call
        // leaves them unset and reading them throws.
        parseObjDetails()
        parseWvDetails()
        parseDataDetails()
    }
}
