/*
 * Hands back the same bid object for every format and ad unit, while the other two bidder lookups
 * always return null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class PrebidBidding(private val prebidData: Any?) : InAppBidding {
    override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String): Any? {
        return prebidData
    }

    override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String) = null
    override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String) = null
}
