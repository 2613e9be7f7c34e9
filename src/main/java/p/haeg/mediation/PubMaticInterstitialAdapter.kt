/*
 * Watches a PubMatic OpenWrap interstitial by giving the SDK an internal listener that forwards
 * each callback to the publisher's listener and also feeds the ad quality loader. When an ad
 * arrives and is a winning OpenWrap bid, it is loaded and tracked directly. Otherwise the wrapped
 * Google Ad Manager interstitial is resolved and tracked through an AdHolder and a view tracker,
 * and that tracker reports blocks back to this adapter. The adOpened flag decides whether close
 * callbacks are handled and whether a block closes the ad. The constructor performs the whole
 * setup, ending with startLoad.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class PubMaticInterstitialAdapter(
    private val mediationParams: MediationParams
) : AdHandlerBase<POBInterstitial>(mediationParams) {

    private var externalListener: POBInterstitialListener? = null
    private var adHolder: AdHolder? = null
    private lateinit var internalAdListener: POBInterstitialListener
    /**
     * Set when the ad opens and cleared on release. Both close handling and block-driven closing
     * depend on it.
     */
    private val adOpened = AtomicBoolean(false)

    init {
        initState()
        // A listener that is not an OpenWrap interstitial listener becomes null, so its callbacks
        // are not forwarded.
        externalListener = mediationParams.adListener as? POBInterstitialListener
        // Must run before startLoad, because createAdObject returns this lateinit field and would
        // throw if it were still unset.
        createInternalListener()
        startLoad()
    }

    override fun loadAd() {
        // DO NOTHING
    }

    override fun showAd() {
        // DO NOTHING
    }

    private fun createInternalListener() {
        internalAdListener =
            PubMaticListenerAdapter()
    }

    override fun createAdObject(): POBInterstitialListener {
        return internalAdListener
    }

    /**
     * Resets adOpened and drops the AdHolder before the base release, so the next ad starts from a
     * closed state.
     */
    override fun release() {
        adOpened.set(false)
        adHolder?.release()
        adHolder = null
        super.release()
    }

    private fun initState() {

    }

    protected inner class PubMaticListenerAdapter() : POBInterstitialListener() {

        override fun onAdReceived(ad: POBInterstitial) {
            // Each received ad first clears the state left by any earlier ad, including a previous
            // AdHolder.
            this@PubMaticInterstitialAdapter.release()
            if (AdFormatChecker.isWinningBid(ad)) {
                // The load runs in the adapter scope. The publisher callback and onStart follow on
                // the main thread, only after handleAdLoaded returns.
                this@PubMaticInterstitialAdapter.scope?.launch {
                    handleAdLoaded(ad)
                    withContext(Dispatchers.Main) {
                        externalListener?.onAdReceived(ad)
                        onStart()
                    }
                }
            } else {
                // The ad is rendered through Google Ad Manager: track the wrapped AdManagerInterstitialAd
                val networkAdObject = ReflectionUtils3.resolve(
                    AdManagerInterstitialAd::class.java,
                    ad,
                    1
                )
                // AdHolder keeps the ad, the resolved Ad Manager ad and the publisher listener.
                // Its callback replaces the publisher listener in the copied params.
                adHolder = AdHolder(ad, networkAdObject, externalListener)
                val mediationParams =
                    mediationParams.copy(
                        adObject = AHGamInterstitialAd(),
                        adListener = adHolder?.callback
                    )

                // Block reasons raised while tracking the Ad Manager ad are routed back into
                // onBlockReasons on this adapter.
                AdViewTracker(mediationParams, BlockReasonForwarder(this@PubMaticInterstitialAdapter)).track(networkAdObject)
                // On this path the publisher is notified at once, without a load step.
                externalListener?.onAdReceived(ad)
            }
        }

        private fun handleAdLoaded(ad: POBInterstitial) {
            try {
                val mediatorData = this@PubMaticInterstitialAdapter.buildMediatorData(ad, null, null)
                mediatorData.setAdNetworkSdk(AdSdk.OPEN_WRAP_DFP)
                loadWithRetry(ad, mediatorData, "OpenWrapDfpInterstitialAdapter")
                // When no request resulted, handleNullRequest decides whether to stop; if it
                // returns true, the loader is left unchanged.
                if (handleNullRequest(request, AdFormat.INTERSTITIAL)) return
                request?.let {
                    loader = it.handler
                    loader?.onAdLoaded(it.referent)
                }
            } catch (e: Exception) {
                // Failures are only logged, so the caller still notifies the publisher and calls
                // onStart.
                ErrorLogger.logException(e)
            }
        }

        override fun onAdOpened(ad: POBInterstitial) {
            // Recording the open lets onAdClosed forward the close and stops later blocks from
            // forcing a close.
            adOpened.set(true)
            stateTracker?.notifyAdDisplayed()
            loader?.onAdShown(ad)
            externalListener?.onAdOpened(ad)
            // onHookZ runs only on the winning-bid path, where no AdHolder was created.
            if (adHolder == null) {
                onHookZ()
            }
        }

        override fun onAdClosed(ad: POBInterstitial) {
            // A close with no recorded open is ignored entirely, including the publisher's
            // callback.
            if (adOpened.get()) {
                loader?.onAdClosed()
                loader?.onStop()
                externalListener?.onAdClosed(ad)
                if (adHolder == null) {
                    onHookX()
                }
            }
        }

        override fun onAdClicked(ad: POBInterstitial) {
            loader?.onAdClicked()
            externalListener?.onAdClicked(ad)
        }

        override fun onAdFailedToLoad(interstitial: POBInterstitial, error: POBError) {
            externalListener?.onAdFailedToLoad(interstitial, error)
        }

        override fun onAdFailedToShow(interstitial: POBInterstitial, error: POBError) {
            externalListener?.onAdFailedToShow(interstitial, error)
            // onHookY runs after forwarding, whichever path delivered the ad.
            onHookY()
        }

        override fun onAppLeaving(interstitial: POBInterstitial) {
            externalListener?.onAppLeaving(interstitial)
        }

        override fun onAdImpression(interstitial: POBInterstitial) {
            externalListener?.onAdImpression(interstitial)
        }

        override fun onAdExpired(ad: POBInterstitial) {
            externalListener?.onAdExpired(ad)
        }

    }


    fun buildMediatorData(
        ad: POBInterstitial,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Stores the ad request's unit ID in the inherited adUnitId field as a side effect before
        // building the data.
        adUnitId = ad.adRequest?.adUnitId
        return MediatorExtraData(AdSdk.OPEN_WRAP_DFP, ad, AdFormat.INTERSTITIAL, adUnitId)
    }

    override fun onAdBlocked(blockReasons: Array<AdBlockReason>) {
        onBlockReasons(blockReasons)
    }

    // When the ad is blocked before it was opened, it is closed through the OpenWrap event listener
    fun onBlockReasons(blockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(blockReasons)
        // The base block handling always runs first. A close is forced only before the ad opened,
        // and only when hasBlockingReason rejects the reasons. The OpenWrap event listener is then
        // resolved by reflection from the held ad and told the ad closed.
        if (!adOpened.get()) {
            if (!AdBlockReasonChecker.hasBlockingReason(blockReasons)) {
                if (AdUtils.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBAdEventListener")) {
                    val listener = ReflectionUtils3.resolve(
                        POBAdEventListener::class.java,
                        adRef.get(),
                        1
                    )
                    listener?.onAdClosed()
                }
            }
        }
    }

    override fun onStop2() {
        super.onStop2()
        initState()
    }

    protected class BlockReasonForwarder(private val adapter: PubMaticInterstitialAdapter) :
        AdBlockListener {
        /**
         * Lets the Ad Manager view tracker reach onBlockReasons on the adapter that created it.
         */
        override fun notifyBlocked(blockReasons: Array<AdBlockReason>) {
            adapter.onBlockReasons(blockReasons)
        }
    }
}

