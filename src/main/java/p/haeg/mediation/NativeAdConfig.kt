/*
 * Extends AdConfigParser2 for the native format ("native") with two string details, title and
 * store URL. parseAll runs the base parsing first and then reads "t_data" and "s_data". A missing
 * section falls back to a default named "title" or "store_url" with an empty string and 7.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class NativeAdConfig(obj: JSONObject?) : AdConfigParser2(obj, AdFormat.NATIVE.name.lowercase()) {

    lateinit var storeURLData: RefStringConfigAdNetworksDetails
    lateinit var titleData: RefStringConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseTitleData()
        parseStoreUrlData()
    }

    fun parseStoreUrlData() {
        // configJson is nullable, so a null config takes the default just like an absent key.
        storeURLData = configJson?.optJSONObject("s_data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails("store_url", "", 7)
    }

    fun parseTitleData() {
        titleData = configJson?.optJSONObject("t_data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails("title", "", 7)
    }

}
