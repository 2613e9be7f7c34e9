/*
 * Carries the inputs an adapter is built from, including the SDK, the ad object, bidding data,
 * listeners and the unit id.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener

data class MediationParams(
    val sdk: AdSdk,
    var adObject: Any,
    val bidding: InAppBidding?,
    var adListener: Any?,
    val publisherEvents: AHListener?,
    var mediationUnitId: String?,
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var adFormat: AdFormat? = null
}
