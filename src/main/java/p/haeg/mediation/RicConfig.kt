/*
 * Reads three integer codes from the ric object under the given ad format key. Each code is 0 when
 * the config, the format entry, the ric object or the key is absent.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class RicConfig(configJson: JSONObject?, adFormat: String) : StatusCodes {

    private val ricObject: JSONObject? =
        configJson?.optJSONObject(adFormat)?.optJSONObject("ric")

    override fun getStatusCode(): Int = ricObject?.optInt("pre_ri_md") ?: 0

    override fun getErrorCode(): Int = ricObject?.optInt("l_md") ?: 0

    override fun getResultCode(): Int = ricObject?.optInt("ri_md") ?: 0
}
