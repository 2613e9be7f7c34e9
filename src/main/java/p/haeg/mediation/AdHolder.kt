/*
 * Turns GAM full-screen callbacks into calls on the OpenWrap listener for the same ad. Both ads
 * are held weakly, so once the OpenWrap ad has been collected every callback is dropped. The
 * listener is held strongly until release. release detaches the callback from the GAM ad and drops
 * all three references, after which the callbacks do nothing.
 */
package p.haeg.mediation

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import java.lang.ref.WeakReference

/**
 * An OpenWrap interstitial that Google Ad Manager renders: the OpenWrap ad, the GAM ad found in it
 * and the app's OpenWrap listener, kept together while the GAM ad is watched. The GAM ad's watcher
 * passes the ad's full-screen events to the callback, which tells the app's listener of them as
 * events of its OpenWrap ad.
 */
internal class AdHolder(
    openWrapAd: POBInterstitial,
    gamAd: AdManagerInterstitialAd?,
    private var listener: POBInterstitial.POBInterstitialListener?
) {
    private val openWrapAdRef = WeakReference(openWrapAd)
    private val gamAdRef = WeakReference(gamAd)

    val callback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            openWrapAdRef.get()?.let { listener?.onAdOpened(it) }
        }

        override fun onAdDismissedFullScreenContent() {
            openWrapAdRef.get()?.let { listener?.onAdClosed(it) }
        }

        override fun onAdClicked() {
            openWrapAdRef.get()?.let { listener?.onAdClicked(it) }
        }

        override fun onAdImpression() {
            openWrapAdRef.get()?.let { listener?.onAdImpression(it) }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // The listener is given a new POBError; the GAM AdError is not carried over.
            openWrapAdRef.get()?.let { listener?.onAdFailedToShow(it, POBError()) }
        }
    }

    /** The GAM ad's events stop reaching the watcher and the app's listener. */
    fun release() {
        // Detaches the callback only if the GAM ad is still reachable, which stops the GAM ad from
        // calling it.
        gamAdRef.get()?.fullScreenContentCallback = null
        listener = null
        openWrapAdRef.clear()
        gamAdRef.clear()
    }
}
