/*
 * onAdClicked marks an ad and isConsumedClick removes the mark, so two clicks before one check
 * still yield a single true.
 */
package p.haeg.mediation

import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps, weakly, the mediator ad objects the user clicked, so that the next load or display of
 * such an ad tells the app bus that the user was consumed by it. Each click counts once.
 */
internal object AdSdkResolver {

    /**
     * Weak keys drop ads no longer referenced elsewhere, and the synchronized wrapper guards
     * access across threads.
     */
    private val clickedAds: MutableMap<Any, Boolean> = Collections.synchronizedMap(WeakHashMap())

    fun onAdClicked(ad: Any?) {
        if (ad != null) {
            clickedAds[ad] = true
        }
    }

    /**
     * True when a click on the ad is recorded; the click is consumed by this call.
     */
    fun isConsumedClick(ad: Any?): Boolean {
        return ad != null && clickedAds.remove(ad) == true
    }
}
