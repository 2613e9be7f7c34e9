/*
 * Monitors BidMachine banner ads, holding the BidMachine banner config as bannerAd and building a
 * BannerAdInstance around each bound ad view. Once an ad loads, it resolves the ad's WebView and
 * passes it, weakly held, to the renderer. Construction loads the config and then reports the
 * already loaded ad through handleAdResult, and refreshAd reloads the config. The companion
 * factory supplies the AdConfigHolder passed to the base class.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BidMachineBannerAdNetwork(adNetworkParams: AdNetworkParams) : BaseBannerAdNetwork(
    adNetworkParams,
    Factory.create(adNetworkParams),
    false
) {
    var bannerAd: AdConfigParser2? = null

    init {
        // Loading comes first so bannerAd is already set when handleAdResult processes the loaded
        // ad.
        loadBidMachineAd()
        handleAdResult(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null) return
        if (mediatorExtraData == null) return
        // If bannerAd is null, adAdapter is set to null rather than left unchanged.
        adAdapter = bannerAd?.let {
            BannerAdInstance(
                adObject = adView,
                classNameList = null,
                adFormat = AdFormat.BANNER,
                mediatorExtraData = mediatorExtraData,
                adHandler = BidMachineAdHandler(
                    adFormat = AdFormat.BANNER,
                    config = it
                ),
                eventBus = eventDispatcher
            )
        }
    }


    companion object Factory {
        fun create(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BID_MACHINE,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId
                )
            )
        }
    }

    fun refreshAd() {
        loadBidMachineAd()
    }


    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The lookup also receives bannerAd's wv data when present, and the callback wraps what it
        // receives in a WeakReference before passing it on.
        ReflectionUtils3.resolve(
            ReflectionId.BID_MACHINE_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            bannerAd?.wv?.getMd()
        ) {
            renderer.onWebViewAttached(WeakReference(it))
        }
    }

    fun loadBidMachineAd() {
        AdConfigManager
            .getDefaultInstance()
            .getAdapter(
                AdSdk.BID_MACHINE,
                AdFormat.BANNER
            ).let {
                // A safe cast, so an adapter of any other type leaves bannerAd null.
                bannerAd = it as? AdConfigParser2
            }
    }


}
