/*
 * Builds the adapter that extracts ad data for a given format and mediation SDK. It handles
 * banner, interstitial, rewarded and native formats for MAX, GAM and AdMob. MAX and AdMob are only
 * served when the ad unit key or adapter name matches a name listed in the mediator's config for
 * that format. GAM instead builds JsonBiddingData from the loaded ad and passes it to auction
 * matchers, which choose the concrete adapter. Unsupported mediators go through onUnsupportedSdk
 * and yield null. createAdapter wraps the chosen handler in AdNetworkBridge after recording which
 * ad network SDK the handler belongs to.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

object MediatorAdFactory {

    /**
     * Formats other than BANNER, INTERSTITIAL and REWARDED yield null here, and native ads go
     * through createNativeAd instead.
     */
    fun createAdapter(adFormat: AdFormat, adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        val adapterDecorator = when (adFormat) {
            AdFormat.BANNER -> createBannerAdapter(mediatorExtraData.mediatorSdk, adNetworkParams)
            AdFormat.INTERSTITIAL -> createInterstitialAdapter(mediatorExtraData.mediatorSdk, adNetworkParams)
            AdFormat.REWARDED -> createRewardedAdapter(mediatorExtraData.mediatorSdk, adNetworkParams)
            else -> null
        }
        val networkSdk = adapterDecorator?.getNetworkParams()?.mediatorExtraData
        // The ad network SDK is written into the handler's own params and falls back to AdSdk.NONE
        // when getAdSdk returns null.
        networkSdk?.setAdNetworkSdk(adapterDecorator?.getAdSdk() ?: AdSdk.NONE)
        return adapterDecorator?.let { AdNetworkBridge(it) }
    }

    fun createBannerAdapter(adSdk: AdSdk, adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        when (adSdk) {
            // When the adapter name does not match, control falls out of the when block to the
            // final return null.
            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.adUnitKey, adSdk, AdFormat.BANNER)) {
                    // Amazon gets its own banner adapter, and every other ad network under MAX
                    // uses the Prebid MRAID webview reflection.
                    when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
                        AdSdk.AMAZON -> {
                            return AmazonBannerAdapter(adNetworkParams)
                        }

                        else -> {
                            return PrebidReflectionBannerAdapter(
                                adNetworkParams,
                                ReflectionIdParams(ReflectionId.PREBID_MAX_BANNER_MRAID_WEBVIEW)
                            )
                        }
                    }
                }
            }

            AdSdk.GAM -> {
                val adManagerWrapper =
                    createNativeRequest(ReflectionId.ADMANAGER_BANNER_OBJECT, adNetworkParams)
                // The matchers are tried in this order, and the first non-null match wins.
                // Reordering them changes which adapter is built when more than one would match.
                val transactions = listOf(
                    NimbusAuctionMatcher(adNetworkParams),
                    GamAuctionMatcher(adNetworkParams),
                    BannerAuctionMatcher(adNetworkParams),
                )
                for (transaction in transactions) {
                    val adapter = transaction.match(adManagerWrapper)
                    if (adapter != null) {
                        return adapter.createAdapter(adNetworkParams)
                    }
                }
                return null
            }

            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.adUnitKey, adSdk, AdFormat.BANNER)) {
                    return PrebidReflectionBannerAdapter(
                        adNetworkParams,
                        ReflectionIdParams(ReflectionId.PREBID_ADMOB_BANNER_MRAID_WEBVIEW)
                    )
                }
            }

            else -> {
                onUnsupportedSdk(AdFormat.BANNER)
                return null
            }
        }
        return null
    }

    fun createInterstitialAdapter(adSdk: AdSdk, adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        when (adSdk) {
            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.adUnitKey, adSdk, AdFormat.INTERSTITIAL)) {
                    return PrebidInterstitialFactory().create(adNetworkParams)
                }
            }

            AdSdk.GAM -> {
                val adManagerWrapper = createNativeRequest(
                    ReflectionId.INTERSTITIAL_OBJECT,
                    adNetworkParams
                )
                // Only GamAuctionMatcher is tried for GAM interstitials, so a null match returns
                // null.
                return GamAuctionMatcher(adNetworkParams).match(adManagerWrapper)?.createAdapter(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.adUnitKey, adSdk, AdFormat.INTERSTITIAL)) {
                    return PrebidInterstitialFactory().create(adNetworkParams)
                }
            }

            else -> {
                onUnsupportedSdk(AdFormat.INTERSTITIAL)
                return null
            }
        }
        return null
    }

    fun createRewardedAdapter(adSdk: AdSdk, adNetworkParams: AdNetworkParams): AdNetworkHandler? {
        when (adSdk) {
            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.adUnitKey, adSdk, AdFormat.REWARDED)) {
                    // The rewarded adapter gets three reflection ids: webview, dialog and
                    // ExoPlayer.
                    return PrebidRewardedAdNetwork(
                        adNetworkParams,
                        ReflectionIdParams(
                            ReflectionId.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                            ReflectionId.PREBID_MAX_REWARDED_VAST_DIALOG,
                            ReflectionId.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                        )
                    )
                }
            }

            AdSdk.GAM -> {
                val adManagerWrapper = createNativeRequest(
                    ReflectionId.GAM_REWARDED_JSON,
                    adNetworkParams
                )
                // The rewarded path reads GAM_REWARDED_JSON from the loaded ad before matching.
                return GamAuctionMatcher(adNetworkParams).match(adManagerWrapper)?.createAdapter(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.adUnitKey, adSdk, AdFormat.REWARDED)) {
                    return PrebidRewardedAdNetwork(
                        adNetworkParams,
                        ReflectionIdParams(
                            ReflectionId.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                            ReflectionId.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                            ReflectionId.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                        )
                    )
                }
            }

            else -> {
                onUnsupportedSdk(AdFormat.REWARDED)
                return null
            }
        }
        return null
    }

    /**
     * Each call creates a fresh AdConfig2 and an EventBus on a newly created background scope, so
     * no two params objects share a bus.
     */
    fun createNetworkParams(
        mediatorExtraData: MediatorExtraData,
        ad: Any?,
        inAppBidding: InAppBidding
    ): AdNetworkParams {
        val adNetworkParams = AdNetworkParams(
            AdConfig2(),
            mediatorExtraData,
            ad,
            EventBus(ScopeManager.createBackgroundScope()),
            inAppBidding = inAppBidding
        )
        return adNetworkParams
    }

    // Called when the mediator SDK has no support for the given format; does nothing.
    fun onUnsupportedSdk(adFormat: AdFormat) {}

    /**
     * Matching is by substring. The key passes when it contains any configured adapter name. A
     * null key, a missing config, or a config that is not an AdAdapter3 all give false.
     */
    fun isAdapterSupported(
        adapterName: String?,
        mediationSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean {
        if (adapterName == null) {
            return false
        }
        val adParams = (AdConfigManager.getDefaultInstance().getAdapter(mediationSdk, adFormat) as? AdAdapter3)?.getAdParams()
        val adapterNames = adParams?.getAdapterNames()?.any { adapterName.contains(it) } == true
        return adapterNames
    }

    /**
     * The GAM config is always looked up for the mediator's ad format, even when the mediator is
     * not GAM. The loaded ad is passed to extractValue through a WeakReference.
     */
    internal fun createNativeRequest(refId: ReflectionId, adNetworkParams: AdNetworkParams): JsonBiddingData {
        val jsonBiddingData = JsonBiddingData(
            AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.GAM,
                adNetworkParams.mediatorExtraData.adFormat
            ) as? AdConfigBase,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adFormat,
            refId
        )
        jsonBiddingData.extractValue(WeakReference(adNetworkParams.loadedAd))
        return jsonBiddingData
    }

    /**
     * Builds the request pair used to extract data from a native ad. MAX and AdMob differ only in
     * the reflection id used to find the Prebid cache UUID.
     */
    fun createNativeAd(
        mediatorExtraData: MediatorExtraData,
        ad: Any?,
        inAppBidding: InAppBidding?,
        adapterName: String?,
        nativeFormatClass: AdType
    ): AdInfoPair? {
        // A null inAppBidding ends the method before any mediator is checked.
        if (inAppBidding == null) {
            return null
        }
        when (mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                if (isAdapterSupported(adapterName, mediatorExtraData.mediatorSdk, AdFormat.NATIVE))
                    return AdInfoPair(
                        PrebidNativeDataExtractor(),
                        BiddingAdRequest(
                            inAppBidding,
                            null,
                            CacheIdResolver(
                                createNetworkParams(mediatorExtraData, ad, inAppBidding),
                                ReflectionId.PREBID_MAX_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
            }

            AdSdk.GAM -> {
                val adNetworkParams = createNetworkParams(
                    mediatorExtraData, ad, inAppBidding
                )
                // The matcher is called with a null wrapper, and only a BidderInfo result is used.
                // Its detailsTypeChooser builds the request with the matched bidder UUID, and a
                // null at either step returns null.
                val uuid =
                    GamAuctionMatcher(adNetworkParams).match(null) as? BidderInfo
                val adapter = uuid?.let {
                    it.detailsTypeChooser?.createBiddingAd(
                        ad,
                        inAppBidding,
                        mediatorExtraData,
                        nativeFormatClass,
                        it.bidderUUID
                    )
                }
                return adapter
            }

            AdSdk.ADMOB -> {
                // An AdMob adapter name that does not match falls through to the final return
                // null.
                if (isAdapterSupported(adapterName, mediatorExtraData.mediatorSdk, AdFormat.NATIVE))
                    return AdInfoPair(
                        PrebidNativeDataExtractor(),
                        BiddingAdRequest(
                            inAppBidding,
                            null,
                            CacheIdResolver(
                                createNetworkParams(mediatorExtraData, ad, inAppBidding),
                                ReflectionId.PREBID_ADMOB_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
            }

            else -> {
                onUnsupportedSdk(AdFormat.NATIVE)
                return null
            }
        }
        return null
    }
}
