package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2(
    adNetworkParams, createWrapper(adNetworkParams), jsonSupport = false
) {

    companion object {
        fun createWrapper(adNetworkParams: AdNetworkParams): AdAdapterWrapper {
            return AdAdapterWrapper(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    null
                )
            )
        }
    }

    /**
     * Refreshed on every reload, so the JSON provider built in bindAdView sees the instance
     * current at binding time.
     */
    var yandexInterstitialAd: YandexInterstitialAd? = null

    /**
     * loadInterstitialAd must run first so bindAdView hands the presenter the fetched ad instead
     * of null.
     */
    init {
        loadInterstitialAd()
        bindAdView(adNetworkParams.getLoadedAd(), adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAdView(
        adView: Any?, mediatorExtraData: MediatorExtraData?
    ) {
        // Without both a view and mediator data no presenter is built, leaving adController null
        // and every later lookup returning null.
        if (adView == null || mediatorExtraData == null) return
        adController = AdPresenter(
            adView,
            getAdAdapterWrapper()?.featuresParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            YandexInterstitialJsonProvider(yandexInterstitialAd),
            eventBus
        )
    }

    /**
     * Attaching the view first lets the data holder fill data before it is read.
     */
    override fun extractAdData(view: Any?, adContent: String?): Any? {
        adController?.dataHolder?.onAdViewAttached(WeakReference(view))
        return adController?.dataHolder?.data
    }

    override fun releaseAd(view: Any?) {
        clearAdView(view)
    }

    override fun reload() {
        super.reload()
        // The super call runs before the ad is fetched again from the config manager.
        loadInterstitialAd()
    }

    fun loadInterstitialAd() {
        // A cast failure or missing adapter leaves the field null rather than throwing.
        yandexInterstitialAd = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? YandexInterstitialAd
    }

    /**
     * The argument is ignored; data comes from the presenter's holder, and null unless it is a
     * JSONObject.
     */
    override fun getJsonData(data: Any): JSONObject? {
        return adController?.dataHolder?.data as? JSONObject
    }

    override fun resolveView(view: Any?): Any? {
        return null
    }


}
