/*
 * Parses the JSON section for one ad format into two config objects, "data" and "obj", through
 * Gson. The constructor picks the format's sub-object, then loadAll fills both lateinit fields,
 * using default-constructed instances when a section is absent. Subclasses can override loadAll to
 * load more.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Because init calls the open loadAll, an override runs before the subclass's own property
 * initializers.
 */
open class AdNetworkBannerDetails(obj: JSONObject?, adFormat: String?) :
    PlayerConfigHolder(obj, adFormat) {

    var formatJson: JSONObject? = JSONObject()
    val gson: Gson = GsonBuilder().create()

    init {
        // Null when obj is null, adFormat is null, the key is missing, or its value is not a JSON
        // object.
        formatJson =
            if (obj != null && obj.has(adFormat)) {
                adFormat?.let { obj.optJSONObject(it) }
            } else {
                null
            }
        loadAll()
    }

    lateinit var data: RefStringConfigAdNetworksDetails
    /**
     * Inside init, obj means the constructor's JSONObject parameter, not this property.
     */
    lateinit var obj: RefGenericConfigAdNetworksDetails

    open fun loadAll() {
        loadObj()
        loadData()
    }

    fun loadData() {
        // The object is turned back into a string so Gson can map it; otherwise the default keeps
        // data initialized.
        formatJson?.optJSONObject("data")?.let {
            data = gson.fromJson(
                it.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } ?: run {
            data = RefStringConfigAdNetworksDetails()
        }
    }

    fun loadObj() {
        formatJson?.optJSONObject("obj")?.let {
            obj = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: run {
            obj = RefGenericConfigAdNetworksDetails()
        }
    }
}
