/*
 * Parses the landing-page sections of a native ad network config. parseAll runs the base parsing
 * and then fills four lateinit fields, each from its own JSON key via gson. A missing key or a
 * null json gives an empty RefGenericConfigAdNetworksDetails, so every field is set after
 * parseAll. Reading a field before parseAll runs throws UninitializedPropertyAccessException.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class BigoNativeAdConfig(
    json: JSONObject?,
) : AdNetworkConfig4(
    json,
    "native"
) {

    /**
     * Filled from key "l_page"; the next fields come from "l_dpage", "a_l_page" and "l_d".
     */
    lateinit var landingPageByCallToAction: RefGenericConfigAdNetworksDetails
    lateinit var landingPageByDescription: RefGenericConfigAdNetworksDetails
    lateinit var alternativeLandingPage: RefGenericConfigAdNetworksDetails
    lateinit var landingPageData: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        // Base parsing runs first, before the landing-page loaders read json.
        super.parseAll()
        loadLandingPageByCallToAction()
        loadLandingPageByDescription()
        loadAlternativeLandingPage()
        loadLandingPageData()
    }

    fun loadAlternativeLandingPage() {
        // The sub-object is turned back into a string because gson parses text, not org.json
        // objects.
        this.alternativeLandingPage =
            this.json?.optJSONObject("a_l_page")?.let { jsonObject ->
                gson.fromJson(
                    jsonObject.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadLandingPageByCallToAction() {
        this.landingPageByCallToAction =
            this.json?.optJSONObject("l_page")?.let { jsonObject ->
                gson.fromJson(
                    jsonObject.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadLandingPageByDescription() {
        this.landingPageByDescription =
            this.json?.optJSONObject("l_dpage")?.let { jsonObject ->
                gson.fromJson(
                    jsonObject.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadLandingPageData() {
        this.landingPageData =
            this.json?.optJSONObject("l_d")?.let { jsonObject ->
                gson.fromJson(
                    jsonObject.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            } ?: RefGenericConfigAdNetworksDetails()
    }
}
