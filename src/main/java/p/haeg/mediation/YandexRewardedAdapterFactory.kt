/*
 * Builds the Yandex rewarded handler. The Yandex config is wrapped in a loader, bound weakly to
 * the loaded ad and set on the params as the ad controller. If the loader reports ready, a
 * YandexRewardedAdapter is returned; otherwise a no-op handler is.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexRewardedAdapterFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val loaderConfig = YandexRewardedConfigLoader(
            AdConfigManager.getDefaultInstance().getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as? YandexRewardedConfig
        )
        loaderConfig.bindView(WeakReference(adNetworkParams.loadedAd))
        adNetworkParams.adController = loaderConfig
        return if (loaderConfig.isAdapterReady()) {
            YandexRewardedAdapter(adNetworkParams)
        } else {
            NoAdNetworkHandler().create(adNetworkParams)
        }
    }
}
