/*
 * Holds one format's section of a network's config JSON for subclasses to parse, and gives them a
 * Gson instance for turning entries into objects.
 */
package p.haeg.mediation

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Base of a network config that keeps the JSON section of one format; subclasses parse their own
 * entries from it in initialize, which runs once at construction.
 */
abstract class JsonAdConfig(private val networkObj: JSONObject?, private val adFormat: String) {

    val gson: Gson = GsonBuilder().create()

    /**
     * The format section; empty when the config or the section is missing.
     */
    var adNetworkJson: JSONObject = JSONObject()

    init {
        // This runs from the base init block, before any subclass property initializers, so an
        // override cannot rely on subclass fields being set yet.
        initialize()
    }

    open fun initialize() {
        // A null config, a missing section, or a section that is not an object all give an empty
        // object.
        adNetworkJson = networkObj?.optJSONObject(adFormat) ?: JSONObject()
    }
}
