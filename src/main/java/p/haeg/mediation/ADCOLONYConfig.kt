package p.haeg.mediation

import org.json.JSONObject

/**
 * Holds the "banner" section of the given JSON.
 */
class ADCOLONYConfig(obj: JSONObject) : ConfigHolder(obj, "banner")
