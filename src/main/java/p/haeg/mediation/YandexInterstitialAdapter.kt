/*
 * Adapts a Yandex interstitial shown through mediation to the common adapter base. The companion
 * builds the AdConfigHolder given to the base constructor, naming Yandex's AdActivity as the
 * display activity. Construction fetches the YandexInterstitialAd registered in AdConfigManager
 * and then calls onAdRendered with the loaded ad. bindAd wraps the view in a YandexAdAdapter
 * backed by a YandexInterstitialJsonProvider. extractAdData and toJson read that provider's data,
 * so they return null until bindAd has run.
 */
package p.haeg.mediation

import adsdk.core.mediation.YandexAdAdapter
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2(
    adNetworkParams, createWrapper(adNetworkParams), false
) {

    companion object {
        fun createWrapper(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    null
                )
            )
        }
    }

    var yandexInterstitialAd: YandexInterstitialAd? = null

    /**
     * Runs after the property initializer above has set null, so the value fetched here is kept.
     */
    init {
        loadInterstitialAd()
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(
        adView: Any?, mediatorExtraData: MediatorExtraData?
    ) {
        // With either argument null nothing is bound, and adWrapper keeps its previous value.
        if (adView == null || mediatorExtraData == null) return
        adWrapper = YandexAdAdapter(
            adView,
            features?.featuresParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            YandexInterstitialJsonProvider(yandexInterstitialAd),
            eventDispatcher
        )
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        (adWrapper?.dataHolder as? YandexInterstitialJsonProvider)?.loadAd(WeakReference(view ?: return null))
        return adWrapper?.dataHolder?.data
    }

    /**
     * The view argument is ignored, and only the provider's data is cleared.
     */
    fun releaseAd(view: Any?) {
        (adWrapper?.dataHolder as? YandexInterstitialJsonProvider)?.clearData()
    }

    fun reload() {
        // The ad is fetched again from the config manager.
        loadInterstitialAd()
    }

    fun loadInterstitialAd() {
        // Gives null when the registered adapter is missing or is not a YandexInterstitialAd.
        yandexInterstitialAd = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? YandexInterstitialAd
    }

    override fun toJson(data: Any?): JSONObject? {
        // The data argument is ignored, and the holder's data is returned only if it is already a
        // JSONObject.
        return adWrapper?.dataHolder?.data as? JSONObject
    }

    override fun transformAd(view: Any?): Any? {
        return null
    }


}
