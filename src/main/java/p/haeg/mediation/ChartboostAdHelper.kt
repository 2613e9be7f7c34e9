/*
 * Returns null unless the Chartboost Ad class is loadable, then passes ad and md (null becomes 0)
 * to ReflectionUtils3.resolve.
 */
package p.haeg.mediation

import com.chartboost.sdk.ads.Ad

object ChartboostAdHelper {

    fun resolveFullScreenAd(ad: Any?, md: Int?): Any? {
        val classPath = "com.chartboost.sdk.ads.Ad"
        if (!AdUtils.isClassAvailable(classPath)) return null
        return ReflectionUtils3.resolve(ReflectionId.CHARTBOOST_FULL_SCREEN_AD, Ad::class.java, ad, md ?: 0)
    }
}
