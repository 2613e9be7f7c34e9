/*
 * Differs from AdMobNativeExtractor only by overriding customFormatFirst, which onAdLoaded passes
 * to AdMobNativeDataSource.load to flip the search order.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * Tracks an AdMob/GAM custom-format native ad; the custom-format object is searched before the
 * unified native one.
 */
class AdMobCustomFormatExtractor(
    adSdk: AdSdk,
    extraData: MediatorExtraData,
    dataSource: AdMobNativeDataSource
) : AdMobNativeExtractor(adSdk, extraData, dataSource) {

    override val customFormatFirst: Boolean = true
}
