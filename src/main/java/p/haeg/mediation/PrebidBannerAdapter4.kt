/*
 * Sits between a Prebid BannerView and its original listener. loadAd captures the listener stored
 * on the view by reflection, and showAd installs an internal listener in its place. The internal
 * listener forwards each callback to the captured one. When a banner loads, setPayload marks the
 * state loaded and looks for a BannerEventHandler inside the ad. The ad data is built from that
 * handler's ad unit id and the bid's sizes, then loaded with retry. The client's onAdLoaded is
 * called last.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

class PrebidBannerAdapter4(
    private val mediationParams: MediationParams
) : AdHandlerBase<BannerView>(mediationParams) {

    /**
     * Assigned in init by createInternalListener; showAd still checks isInitialized before using
     * it.
     */
    private lateinit var internalAdListener: BannerViewListener
    /**
     * Captured by loadAd; while null, every forwarded callback is a no-op.
     */
    private var clientListener: BannerViewListener? = null

    init {
        // Created before startLoad, so the listener exists by the time showAd or createAdObject
        // reads it.
        createInternalListener()
        startLoad()
    }

    override fun loadAd() {
        try {
            adRef.get()?.let {
                // The field is located by its type name, not by its field name.
                val listenerField = ReflectionUtils2.findFieldByType(
                    it::class.java,
                    "BannerViewListener"
                )
                // A value of another type becomes null through as?, without raising an error.
                clientListener = ReflectionUtils2.getFieldValue(
                    it, listenerField) as? BannerViewListener
            }
        } catch (e: Exception) {
            // Any exception, such as a missing field, is reported as MISSING_AD_LISTENER and
            // logged; clientListener keeps its previous value.
            EventReporter.sendEvent(
                ErrorType.MISSING_AD_LISTENER,
                "BannerViewListener",
                "Missing Prebid BannerViewListener"
            )
            ErrorLogger.logException(e)
        }
    }

    override fun showAd() {
        if (::internalAdListener.isInitialized) {
            // Replaces the view's listener; the captured client listener still receives every
            // event through the forwarding methods.
            adRef.get()?.setBannerListener(internalAdListener)
        }
    }

    fun createInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdLoaded(ad: BannerView) {
                // release runs before setPayload on every load.
                release()
                setPayload(ad)
            }

            override fun onAdDisplayed(ad: BannerView) {
                // The loader is notified before the client listener.
                loader?.onAdDisplayed(ad)
                clientListener?.onAdDisplayed(ad)
            }

            override fun onAdFailed(ad: BannerView, exception: AdException) {
                clientListener?.onAdFailed(ad, exception)
            }

            override fun onAdClicked(ad: BannerView) {
                clientListener?.onAdClicked(ad)
            }

            override fun onAdClosed(ad: BannerView) {
                clientListener?.onAdClosed(ad)
            }
        }
    }

    /**
     * Hands out the same internal listener that showAd installs on the view.
     */
    public override fun createAdObject(): BannerViewListener = internalAdListener

    fun createAdData(
        view: BannerView,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Side effect: the creative id is also stored as this adapter's adUnitId.
        this.adUnitId = creativeId
        return MediatorExtraData(
            adSdk = AdSdk.PREBID,
            ad = view,
            format = AdFormat.BANNER,
            adUnitId = creativeId
        )
    }

    fun handlePrebidAdLoaded(ad: BannerView, eventHandler: BannerEventHandler) {
        // May be null; it is passed through as both the creative id and the ad unit id.
        val adUnitId = AdReflectionHelper.instance.getGamAdUnitId(eventHandler)

        val adData = createAdData(ad, adUnitId, null)

        // Uses the first and last configured sizes: for [320x50, 300x250], AdSize gets 320x50 and
        // 300x250. A single size is passed twice, and an empty collection makes first() throw.
        ad.bidResponse.adUnitConfiguration.sizes.apply {
            adData.setSizeConfig(AdSize(AdFormat.BANNER, first(), last()))
        }

        loadWithRetry(ad, adData, "PrebidBannerAdapter")

        // The loader is fetched only when handleNullRequest returns false, and its onAdLoaded
        // receives the request's ad object.
        if (!handleNullRequest(request, AdFormat.BANNER)) {
            request?.let {
                loader = it.getAdNetworkHandler()?.apply { onAdLoaded(it.getAdObject()) }
            }
        }
    }


    override fun setPayload(adObject: Any?) {
        // Marked loaded before any lookup, even when adObject is null or no handler is found.
        stateTracker.markLoaded()
        adObject?.let {
            // If no BannerEventHandler resolves, or it has no embeddedBanner field, the block
            // exits and only the client callback below runs.
            ReflectionUtils3.resolve(BannerEventHandler::class.java, adObject, 0)?.let { bannerEventHandler ->
                val embeddedBannerField =
                    ReflectionUtils2.findField(bannerEventHandler::class.java, "embeddedBanner") ?: return@let
                // Allows the reflective read below even when the field is not public.
                embeddedBannerField.isAccessible = true
                // An embedded banner goes to its own adapter, otherwise the Prebid banner itself is processed
                val embeddedBanner = embeddedBannerField.get(bannerEventHandler)
                if (embeddedBanner != null) {
                    EmbeddedBannerAdapter(mediationParams).setPayload(embeddedBanner)
                } else {
                    handlePrebidAdLoaded(adObject as BannerView, bannerEventHandler)
                }
            }
            // Runs after the lookup, whether or not a BannerEventHandler was found.
            (adObject as? BannerView)?.let { clientListener?.onAdLoaded(it) }
        }
    }
}
