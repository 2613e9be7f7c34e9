/*
 * Wraps a client's banner listener: the adapter installs its own listener, which passes every
 * event on to the client's listener and, where set, to an internal loader. On load it builds
 * mediator data from the banner view and resolves a handler in a coroutine. Only when that
 * coroutine completes is the client told, on the main thread. loadAd and showAd do nothing, so all
 * work starts from listener callbacks.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class YandexBannerAdapter3(mediationParams: MediationParams) : AdHandlerBase<BannerAdView>(mediationParams) {

    private var externalListener: BannerAdEventListener? = null

    init {
        // Null when the supplied listener is not a banner listener, which turns every client
        // forwarding call into a no-op.
        externalListener = mediationParams.adListener as? BannerAdEventListener
        startLoad()
    }

    private val listener4 = object : BannerAdEventListener {
        override fun onAdClicked() {
            loader?.onAdClicked()

            // Callback original client listener
            ErrorLogger.logConfig("Yandex onAdClicked")
            externalListener?.onAdClicked()
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            ErrorLogger.logConfig("Yandex onAdFailedToShow")
            externalListener?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded() {
            release()
            val info = createMediatorInfo(adRef.get(), null, null)
            val w = buildRequest(adRef.get()!!, info, "YandexMediationAdapter")
            // invokeOnCompletion fires even when the coroutine returns early via
            // handleNullRequest, fails or is cancelled, so the client still gets onAdLoaded,
            // posted to the main dispatcher.
            w.scope.launch {
                request = AdNetworkSelector.createAdapter(w)
                if (handleNullRequest(request, AdFormat.BANNER)) return@launch
                // loader is set only after a non-null request is resolved; until then the click,
                // leave and return callbacks skip it.
                loader = request.handler
                loader?.onAdLoaded(request.referent)
            }.invokeOnCompletion {
                // Callback original client listener
                ScopeManager.getDefaultScope().launch(Dispatchers.Main) {
                    externalListener?.onAdLoaded()
                }
            }
        }

        override fun onImpression(impressionData: ImpressionData?) {
            // Callback original client listener
            ErrorLogger.logConfig("Yandex onAdImpression")
            externalListener?.onImpression(impressionData)
        }

        override fun onLeftApplication() {
            // Leaving the app is reported to the loader as a close, and returning to it as a
            // resume.
            loader?.onAdClosed()

            ErrorLogger.logConfig("Yandex onLeftApplication")
            externalListener?.onLeftApplication()
        }

        override fun onReturnedToApplication() {
            loader?.onResume()

            ErrorLogger.logConfig("Yandex onLeftApplication")
            externalListener?.onReturnedToApplication()
        }
    }

    override fun createAdObject(): BannerAdEventListener? {
        return when (val originalAdObject = listener4) {
            is BannerAdEventListener -> originalAdObject
            else -> null
        }
    }

    override fun loadAd() {
        // Not used
    }

    override fun showAd() {
        // Not used
    }

    fun createMediatorInfo(
        adObject: BannerAdView?,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {

        return MediatorExtraData(AdSdk.YANDEX, adObject!!, AdFormat.BANNER, adUnitId)
    }
}
