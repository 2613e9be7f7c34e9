/*
 * Banner ad configuration that passes its JSON and "banner" to the base.
 */
package p.haeg.mediation

import org.json.JSONObject

class BannerAdInfo(obj: JSONObject) :
    AdNetworkConfigBase(obj, "banner")
