/*
 * Loads the ad view through the base class with empty content and silently discards any exception.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class AdNetworkViewLoader(adNetworkParams: AdNetworkParams) : AdNetworkViewBase(adNetworkParams) {

    override fun loadAdView(adView: WeakReference<Any?>) {
        try {
            loadAdViewWithContent(adView, "")
        } catch (e: Exception) {
        }
    }

}
