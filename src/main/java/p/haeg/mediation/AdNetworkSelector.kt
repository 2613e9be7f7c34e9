/*
 * Turns a mediator's ad request into a concrete ad-network adapter. createAdapter takes the
 * network from the params or resolves it through resolveSdk, which tries the custom adapter
 * mapping, then AdConfigManager, then allowlist and format-support checks. It then stores the
 * network in mediatorExtraData and calls createAdapterForFormat, which dispatches on ad format to
 * a per-format factory; each factory's when over AdSdk picks the adapter class. Most failures are
 * reported to AnalyticsReporter with a UANFailureReason and yield null.
 * AdQualitySdkManager.configuration is read on each call, so a null configuration means no mapping
 * match and no allowlist restriction.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

object AdNetworkSelector {

    /**
     * Keeps mapping entries whose per-format map has adFormat, then those whose value for adFormat
     * contains adNetworkAdapterDesc. It returns the key of the first survivor in map iteration
     * order, or null when there is no configuration or no match. The also blocks pass each stage
     * on without changing it.
     */
    fun findMediationSdk(
        fromMediationSdk: AdSdk?,
        adNetworkAdapterDesc: String?,
        adFormat: AdFormat
    ): AdSdk? {
        val adFormatsToRate = AdQualitySdkManager.configuration?.customAdapterMapping()
        adFormatsToRate?.let {
            it.filter { a ->
                //format exists in the given mediator sdk
                a.value.containsKey(adFormat)
            }
                .also { filteredStage1 ->
                    //filter by network description
                    filteredStage1.filter { b ->
                        b.value[adFormat]?.contains(adNetworkAdapterDesc) == true
                    }
                        .also { filteredStage2 ->
                            filteredStage2.firstNotNullOfOrNull {
                                // When both the mediator and the matched key are ADMOB or GAM, the
                                // mediator is kept. For example, mediator GAM with matched key
                                // ADMOB yields GAM. Otherwise the matched key is returned.
                                val sdk = if (isGoogleSdk(fromMediationSdk) && isGoogleSdk(it.key)) fromMediationSdk
                                else it.key
                                // This is a non-local return from the inline lambda, so the first
                                // entry of filteredStage2 ends the whole function. An empty stage
                                // 2 falls through to the null below.
                                return sdk
                            }
                        }
                }
        }
        return null
    }

    /**
     * Returns the network SDK to use, or null. It goes past the first check only while
     * AdQualitySdkManager.isInitializing is set; otherwise it reports INTEGRATION_ERROR. For
     * bidding, the network stays fromMediation. Without bidding, the network is looked up through
     * findMediationSdk and then AdConfigManager, and the result is replaced by NONE when unusable.
     * Both paths end at the format-support check.
     */
    fun resolveSdk(
        fromMediation: AdSdk,
        adUnitId: String?,
        isBidding: Boolean,
        adNetworkDesc: String?,
        adFormat: AdFormat
    ): AdSdk? {

        var resolveSdk: AdSdk? = fromMediation

        with(AnalyticsReporter) {
            if (!AdQualitySdkManager.isInitializing.get()) {
                report(
                    reason = UANFailureReason.INTEGRATION_ERROR,
                    description = UANFailureReason.INTEGRATION_ERROR.getDescription(),
                    adFormat = adFormat.id,
                    mediationSdk = fromMediation.id
                )
                return null
            }
            if (!isBidding) {
                resolveSdk = findMediationSdk(fromMediation, adNetworkDesc, adFormat)
                    ?: AdConfigManager.getDefaultInstance().resolveAdSdk(
                        fromMediation,
                        adNetworkDesc,
                        adFormat
                    )

                // Null and NONE both count as an unsupported adapter. Setting NONE makes the final
                // check below return null.
                if (resolveSdk == null || resolveSdk == AdSdk.NONE) {
                    @Suppress("KotlinConstantConditions")
                    report(
                        reason = UANFailureReason.UNSUPPORTED_ADAPTER,
                        description = UANFailureReason.UNSUPPORTED_ADAPTER.getDescription(adNetworkDesc),
                        adFormat = adFormat.id,
                        mediationSdk = fromMediation.id
                    )
                    resolveSdk = AdSdk.NONE
                } else if (!isAllowedForFormat(resolveSdk, adFormat)) {
                    report(
                        reason = UANFailureReason.PUBLISHER_ADNETWORK_IGNORE,
                        description = UANFailureReason.PUBLISHER_ADNETWORK_IGNORE.getDescription(resolveSdk.displayName),
                        adFormat = adFormat.id,
                        mediationSdk = fromMediation.id,
                        adNetwork = resolveSdk.id
                    )
                    resolveSdk = AdSdk.NONE
                }
            }

            // Both paths reach this gate. A bidding network that AdConfigManager marks as
            // unsupported for the format returns null here without any report.
            if (resolveSdk == null || resolveSdk == AdSdk.NONE || !(AdConfigManager.getDefaultInstance().isAdFormatSupported(
                    resolveSdk,
                    adFormat
                ))
            )
                return null
        }

        return resolveSdk

    }

    /**
     * A preset adNetworkSdk other than NONE skips resolution. Otherwise resolveSdk runs with
     * hasBidResponse() as the bidding flag and adUnitKey as the adapter description.
     */
    fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {

        val adNetworkSdk =
            if (adNetworkParams.mediatorExtraData.adNetworkSdk == AdSdk.NONE) {
                resolveSdk(
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    adNetworkParams.mediatorExtraData.hasBidResponse(),
                    adNetworkParams.adUnitKey,
                    adNetworkParams.mediatorExtraData.adFormat
                )
            } else {
                adNetworkParams.mediatorExtraData.adNetworkSdk
            }

        if (adNetworkSdk == null || adNetworkSdk == AdSdk.NONE)
            return null

        // This must run before createAdapterForFormat, because every per-format factory switches
        // on mediatorExtraData.adNetworkSdk.
        adNetworkParams.mediatorExtraData.setAdNetworkSdk(adNetworkSdk)
        return createAdapterForFormat(adNetworkParams)
    }

    /**
     * A null argument gives false.
     */
    fun isGoogleSdk(adSdk: AdSdk?) = adSdk == AdSdk.ADMOB || adSdk == AdSdk.GAM

    fun isFormatConfigured(adSdk: AdSdk, adFormat: AdFormat) =
        AdQualitySdkManager.configuration?.customAdapterMapping()
            ?.filter { it.equals(adSdk) }?.values?.let {
                it.any { it.containsKey(adFormat) }
            } ?: false

    fun isAllowedSdk(adSdk: AdSdk) =
        AdUtils.arrayContains(AdQualitySdkManager.configuration?.allowedAdNetworks(), adSdk)

    /**
     * With no configuration loaded, every network passes. Otherwise the network must be allowed
     * and isFormatConfigured must return false for it.
     */
    fun isAllowedForFormat(adSdk: AdSdk, adFormat: AdFormat): Boolean {
        return if (AdQualitySdkManager.configuration == null) {
            true
        } else {
            isAllowedSdk(adSdk) && !isFormatConfigured(
                adSdk,
                adFormat
            )
        }
    }

    /**
     * With in-app bidding, MediatorAdFactory is tried first; only a null result falls back to the
     * per-network table. A network missing from the table gives null, which createAdapterForFormat
     * reports as UNSUPPORTED_ADNETWORK.
     */
    fun createBannerAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        if (adNetworkParams.hasInAppBidding()) {
            MediatorAdFactory.createAdapter(AdFormat.BANNER, adNetworkParams)?.let { return it }
        }
        return when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
            AdSdk.ADCOLONY -> AdNetworkBridge(AdColonyBannerAdapter(adNetworkParams))
            AdSdk.ADMOB -> AdMobNativeAdapter2(adNetworkParams)
            AdSdk.APPLOVIN -> AppLovinBannerAdapter(adNetworkParams)
            AdSdk.AMAZON -> AmazonAdResolver(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostBannerAdapter(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookBannerAdapter(adNetworkParams)
            AdSdk.FYBER -> GamAdWrapper(adNetworkParams)
            AdSdk.GAM -> AdMobNativeAdapter(adNetworkParams)
            AdSdk.IRONSOURCE -> IronSourceBannerAdapter(adNetworkParams)
            AdSdk.INMOBI -> InMobiNativeAdapter(adNetworkParams)
            AdSdk.MESON -> AdNetworkBridge(MesonBannerAdapter(adNetworkParams))
            AdSdk.MINTEGRAL -> AdNetworkBridge(MintegralBannerAdWrapper(adNetworkParams))
            AdSdk.PREBID -> AdNetworkBridge(RewardedAdapterFactory2().create(adNetworkParams))
            AdSdk.VUNGLE -> BannerAdAdapter(adNetworkParams)
            AdSdk.PANGLE -> PangleBannerAdapter(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoBannerAdapter(adNetworkParams)
            AdSdk.YANDEX -> YandexBannerAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetBannerNetwork(adNetworkParams)
            AdSdk.BID_MACHINE -> BannerAdWrapper(adNetworkParams)
            AdSdk.OPEN_WRAP_DFP -> AdNetworkParamsHolder(adNetworkParams)
            else -> null
        }
    }

    /**
     * Picks the extractor by the runtime type of loadedAd. NativeCustomFormatAd gets
     * AdMobCustomFormatExtractor; NativeAd and everything else, null included, get
     * AdMobNativeExtractor. Across the three branches only the JSON reflection id differs. The
     * info-object and custom-template ids are shared.
     */
    fun createAdMobNativeAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter {

        val loadedAd = adNetworkParams.loadedAd
        val extraData = adNetworkParams.mediatorExtraData
        val adSdk = extraData.adNetworkSdk

        val extractor = when (loadedAd) {
            is NativeAd -> {
                AdMobNativeExtractor(
                    adSdk, extraData,
                    dataSource = AdMobNativeDataSource(
                        jsonParam = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                        infoObjectParam = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                        customTemplateParam = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                    )
                )
            }

            is NativeCustomFormatAd -> {
                AdMobCustomFormatExtractor(
                    adSdk, extraData,
                    dataSource = AdMobNativeDataSource(
                        jsonParam = ReflectionId.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                        infoObjectParam = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                        customTemplateParam = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                    )
                )
            }

            else -> {
                AdMobNativeExtractor(
                    adSdk, extraData,
                    dataSource = AdMobNativeDataSource(
                        jsonParam = ReflectionId.ADMOB_GAM_UNIFIED_FALLBACK_NATIVE_JSON,
                        infoObjectParam = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                        customTemplateParam = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                    )
                )
            }
        }

        return NativeAdNetworkAdapter(
            adNetworkParams,
            nativeNetworkDetails = AdInfoPair(AdMobNativeInfo(), extractor)
        )
    }

    /**
     * Follows the same bidding-first, table-fallback pattern as banners. Unlike the banner table,
     * this one covers UNITY and MOLOCO and leaves out AMAZON and MESON.
     */
    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        if (adNetworkParams.hasInAppBidding()) {
            MediatorAdFactory.createAdapter(AdFormat.INTERSTITIAL, adNetworkParams)?.let { return it }
        }
        return when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
            AdSdk.ADCOLONY -> AdNetworkBridge(AdColonyInterstitialAdapter3(adNetworkParams))
            AdSdk.ADMOB -> AdMobInterstitialAdapter2(adNetworkParams)
            AdSdk.APPLOVIN -> AppLovinInterstitialAdapter(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostInterstitialFetcher(adNetworkParams)
            AdSdk.FACEBOOK -> AdNetworkBridge(FacebookInterstitialHandler(adNetworkParams))
            AdSdk.FYBER -> AdNetworkBridge(FyberInterstitialFactory().create(adNetworkParams))
            AdSdk.GAM -> FullscreenAdLocator(adNetworkParams)
            AdSdk.IRONSOURCE -> IronSourceAdNetwork(adNetworkParams)
            AdSdk.INMOBI -> InMobiInterstitialAdapter3(adNetworkParams)
            AdSdk.MINTEGRAL -> AdNetworkBridge(MintegralInterstitialAdapter(adNetworkParams))
            AdSdk.PREBID -> AdNetworkBridge(PrebidInterstitialFactory().create(adNetworkParams))
            AdSdk.VUNGLE -> VungleInterstitialResolver(adNetworkParams)
            AdSdk.PANGLE -> AdNetworkBridge(PangleInterstitialAdapter(adNetworkParams))
            AdSdk.BIGO_ADS -> InterstitialAdWrapper(adNetworkParams)
            AdSdk.YANDEX -> AdNetworkBridge(YandexInterstitialAdapter(adNetworkParams))
            AdSdk.MYTARGET -> AdNetworkBridge(MyTargetAdFactory().create(adNetworkParams))
            AdSdk.BID_MACHINE -> InterstitialAdFetcher(adNetworkParams)
            AdSdk.OPEN_WRAP_DFP -> OpenWrapDfpInterstitialAdapter(adNetworkParams)
            AdSdk.UNITY -> MediatorAdAdapter(adNetworkParams)
            AdSdk.MOLOCO -> MolocoInterstitialAdapter(adNetworkParams)
            else -> null
        }
    }

    /**
     * On the bidding path, only the info pair is built and then wrapped in NativeAdNetworkAdapter;
     * a null pair falls back to the table. For APPLOVIN, a null loadedAd gives a pair with a null
     * second element rather than a null adapter.
     */
    fun createNativeAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        if (adNetworkParams.hasInAppBidding()) {
            createBiddingNativeInfo(adNetworkParams)?.let { infoPair ->
                return NativeAdNetworkAdapter(adNetworkParams, infoPair)
            }
        }

        val loadedAd = adNetworkParams.loadedAd
        val extraData = adNetworkParams.mediatorExtraData

        return when (extraData.adNetworkSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            -> createAdMobNativeAdapter(adNetworkParams)
            AdSdk.APPLOVIN -> NativeAdNetworkAdapter(
                adNetworkParams, AdInfoPair(
                    AppLovinNativeAdapter(),
                    loadedAd?.let { NativeAdAdapter2(it, extraData) }
                )
            )
            AdSdk.FACEBOOK -> NativeAdNetworkAdapter(
                adNetworkParams, AdInfoPair(
                    FacebookAdJsonMapper(),
                    FacebookNativeAdWrapper(extraData)
                )
            )
            AdSdk.INMOBI -> InMobiNativeAdapter2(adNetworkParams)
            AdSdk.MINTEGRAL -> NativeAdNetworkAdapter(
                adNetworkParams, AdInfoPair(
                    JsonAdExtractor(),
                    MintegralAdInstance(loadedAd, extraData)
                )
            )
            AdSdk.VUNGLE -> VungleNativeAdapter(adNetworkParams)
            AdSdk.PANGLE -> PangleNativeAdNetwork(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoNativeAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetNativeAdapter(adNetworkParams)
            AdSdk.BID_MACHINE -> BidMachineNativeAdapter(adNetworkParams)
            else -> null
        }
    }

    /**
     * Delegates to MediatorAdFactory with the fixed type NATIVE_AD, passing the loaded ad, the
     * bidding data and adUnitKey.
     */
    fun createBiddingNativeInfo(adNetworkParams: AdNetworkParams): AdInfoPair? =
        MediatorAdFactory.createNativeAd(
            adNetworkParams.mediatorExtraData,
            adNetworkParams.loadedAd,
            adNetworkParams.inAppBidding,
            adNetworkParams.adUnitKey,
            AdType.NATIVE_AD
        )

    /**
     * Follows the same bidding-first pattern as banners and interstitials. It covers the same
     * networks as the interstitial table, with its own adapter per network.
     */
    fun createRewardedAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        if (adNetworkParams.hasInAppBidding()) {
            MediatorAdFactory.createAdapter(AdFormat.REWARDED, adNetworkParams)?.let { return it }
        }
        return when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
            AdSdk.ADCOLONY -> AdNetworkBridge(AdColonyInterstitialAdapter2(adNetworkParams))
            AdSdk.ADMOB -> RewardedAdFetcher(adNetworkParams)
            AdSdk.APPLOVIN -> AppLovinRewardedAdNetwork(adNetworkParams)
            AdSdk.CHARTBOOST -> AdNetworkBridge(ChartboostRewardedAdapter(adNetworkParams))
            AdSdk.FACEBOOK -> AdNetworkBridge(FacebookRewardedAdWrapper(adNetworkParams))
            AdSdk.FYBER -> AdNetworkBridge(FyberRewardedAdapter(adNetworkParams))
            AdSdk.GAM -> RewardedAdResolver(adNetworkParams)
            AdSdk.IRONSOURCE -> AdNetworkBridge(IronSourceAdNetworkProvider().create(adNetworkParams))
            AdSdk.INMOBI -> InMobiRewardedAdapter(adNetworkParams)
            AdSdk.MINTEGRAL -> AdNetworkBridge(MintegralRewardedAdapter(adNetworkParams))
            AdSdk.PREBID -> AdNetworkBridge(PrebidRewardedAdNetwork(adNetworkParams))
            AdSdk.VUNGLE -> RewardedAdResolver2(adNetworkParams)
            AdSdk.PANGLE -> RewardedAdNetworkAdapter(adNetworkParams)
            AdSdk.BIGO_ADS -> RewardedBigoAdapter(adNetworkParams)
            AdSdk.YANDEX -> RewardedAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetRewardedAdapter(adNetworkParams)
            AdSdk.BID_MACHINE -> BidMachineRewardedResolver(adNetworkParams)
            AdSdk.OPEN_WRAP_DFP -> FallbackAdAdapter(adNetworkParams)
            AdSdk.UNITY -> AdObjectResolver(adNetworkParams)
            AdSdk.MOLOCO -> LevelPlayAdapter(adNetworkParams)
            else -> null
        }
    }

    /**
     * Only ADMOB and GAM are handled, and both use one adapter class. Unlike the other formats,
     * there is no in-app bidding attempt first.
     */
    fun createRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? =
        when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
            AdSdk.ADMOB -> AdNetworkBridge(AdmobRewardedInterstitialAdNetwork(adNetworkParams))
            AdSdk.GAM -> AdNetworkBridge(AdmobRewardedInterstitialAdNetwork(adNetworkParams))
            else -> null
        }

    /**
     * Any exception from the factories is logged and turned into null, so callers cannot tell a
     * crash from an unsupported network. Formats that pass isSupported but have no branch below
     * also return null, without a report.
     */
    fun createAdapterForFormat(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {
        try {
            with(AnalyticsReporter) {
                if (!AdFormat.isSupported(adNetworkParams.mediatorExtraData.adFormat)) {
                    report(
                        reason = UANFailureReason.UNSUPPORTED_ADFORMAT,
                        description = UANFailureReason.UNSUPPORTED_ADFORMAT.getDescription(adNetworkParams.mediatorExtraData.adFormat.toString()),
                        mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk.id,
                        adNetwork = adNetworkParams.mediatorExtraData.adNetworkSdk.id
                    )
                    return null
                }

                val adLoadResult = when (adNetworkParams.mediatorExtraData.adFormat) {
                    AdFormat.BANNER -> createBannerAdapter(adNetworkParams)
                    AdFormat.INTERSTITIAL -> createInterstitialAdapter(adNetworkParams)
                    AdFormat.REWARDED -> createRewardedAdapter(adNetworkParams)
                    AdFormat.REWARDED_INTERSTITIAL -> createRewardedInterstitialAdapter(
                        adNetworkParams
                    )

                    AdFormat.NATIVE -> createNativeAdapter(adNetworkParams)
                    else -> return null
                }

                // The report names the SDK stored in mediatorExtraData, which createAdapter sets
                // before calling here.
                if (adLoadResult == null) {
                    val adNetworkSdk = adNetworkParams.mediatorExtraData.adNetworkSdk
                    report(
                        reason = UANFailureReason.UNSUPPORTED_ADNETWORK,
                        description = UANFailureReason.UNSUPPORTED_ADNETWORK.getDescription(adNetworkSdk.displayName),
                        adFormat = adNetworkParams.mediatorExtraData.adFormat.id,
                        mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk.id,
                        adNetwork = adNetworkSdk.id
                    )
                }

                return adLoadResult
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
            return null
        }
    }
}
