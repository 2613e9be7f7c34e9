/*
 * Chooses the handler for a Yandex banner. It looks up the banner config, wraps the loaded ad in a
 * data holder, and returns YandexBannerAdapter2 only when the holder reports support; otherwise it
 * returns the handler made by NoAdNetworkHandler.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexAdapterFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        val bannerConfig = AdConfigManager.getDefaultInstance().getAdapter(
        AdSdk.YANDEX, AdFormat.BANNER
        ) as? BannerAdConfig

        YandexBannerAdDataHolder(bannerConfig).apply {
            // The weak reference lets the loaded ad be garbage collected while the holder keeps
            // pointing at it.
            setAdRef(WeakReference(adNetworkParams.loadedAd))
            // The holder becomes the controller before the support check, so it stays on
            // adNetworkParams even when the fallback handler is returned.
            adNetworkParams.adController = this
        }.run {
            return when {
                isSupported() -> {
                    YandexBannerAdapter2(adNetworkParams)
                }

                else -> {
                    NoAdNetworkHandler().create(adNetworkParams)
                }
            }
        }
    }
}
