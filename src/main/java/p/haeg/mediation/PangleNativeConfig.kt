package p.haeg.mediation

import org.json.JSONObject

/**
 * Pangle native config: the player configs of the "native" section.
 */
class PangleNativeConfig(obj: JSONObject?) : PlayerConfigHolder(obj, "native")
