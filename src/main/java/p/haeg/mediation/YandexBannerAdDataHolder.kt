/*
 * Keeps a weak reference to a BannerAdView and exposes it as the extractor's data. The view is
 * either the loaded ad itself or found by a reflective search through it. isSupported and getData
 * both depend on that view still being alive, and clearData forgets it.
 */
package p.haeg.mediation

import com.yandex.mobile.ads.banner.BannerAdView
import java.lang.ref.WeakReference

/**
 * Finds the Yandex banner view inside the loaded ad, where the banner config's "obj" entry says it
 * sits. The banner is supported, and watched by its own handler, only when the view is found.
 */
class YandexBannerAdDataHolder(private val config: BannerAdConfig?) : AdDataExtractor<Any>() {

    private var bannerRef: WeakReference<BannerAdView>? = null

    /**
     * Looks the banner view up in the given ad at once; the ad itself is not kept.
     */
    fun setAdRef(adRef: WeakReference<Any?>) {
        // An early return here, for a missing class or a collected ad, leaves any view found
        // earlier in place.
        if (!AdUtils.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return
        val loadedAd = adRef.get() ?: return
        // An ad that already is a BannerAdView is used as it is. Otherwise the search uses the
        // config's depth, which is null when there is no config.
        val bannerView = loadedAd as? BannerAdView ?: ReflectionUtils3.resolve(
            ReflectionId.YANDEX_BANNER_STRUCTURE_DATA, BannerAdView::class.java, loadedAd, config?.config?.md
        )
        // A failed search stores null, so isSupported turns false even if a view was found before.
        bannerRef = bannerView?.let { WeakReference(it) }
    }

    fun isSupported(): Boolean = bannerRef?.get() != null

    override fun getData(): Any? = bannerRef?.get()

    override fun getCreativeId(): String = ""

    override fun clearData() {
        bannerRef?.clear()
        bannerRef = null
    }
}
