/*
 * Banner adapter for Prebid ads that show a VAST video through an ExoPlayer controller. The
 * constructor passes the base class a feature config with a player volume adapter and then handles
 * the loaded ad with no enricher. bindAd wraps the view in a bidding request that reads its
 * metadata from the ad controller. onAdShown announces player data once per adapter lifetime, and
 * release resets that flag.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

class PrebidBannerAdapter3(adNetworkParams: AdNetworkParams) :
    BaseBannerAdNetwork(
        adNetworkParams, AdConfigHolder(
            featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = ExoPlayerVolumeAdapter(
                    playerParams = PlayerParams(
                        adSdk = AdSdk.PREBID,
                        adFormat = AdFormat.BANNER,
                        adDataType = AdDataType.VAST,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = ReflectionId.UNCACHEABLE
                    )
                )
            )
        ), false
    ) {

    /**
     * Makes ON_AD_PLAYER_DATA_READY publish only for the first onAdShown until release clears it.
     */
    private val viewShown = AtomicBoolean(false)

    /**
     * Nullable so release can drop the controller. It is declared before the init block, so it
     * already exists when handleAdResult runs.
     */
    private var adRenderer: ExoPlayerController? =
        ExoPlayerController(
            eventBus = eventDispatcher,
            playerParams = PlayerParams(
                adSdk = AdSdk.PREBID,
                adFormat = AdFormat.BANNER,
                adDataType = AdDataType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.UNCACHEABLE
            )
        )

    init {
        handleAdResult(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun getVerificationStatus(): VerificationStatus {
        // This adapter never waits for verification.
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Clearing viewShown after teardown lets a later onAdShown publish again.
     */
    override fun release() {
        super.release()
        adRenderer?.release()
        adRenderer = null
        viewShown.set(false)
    }

    override fun onAdShown(view: Any?) {
        if (viewShown.get()) {
            return
        }
        viewShown.set(true)
        adNetworkParams.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, view)
    }

    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData) {
        val adAdapter = PrebidBidding(adView)
        // The ad controller must be a PrebidMetaDataExtractor, or this unchecked cast throws.
        val prebidDataExtractor = adNetworkParams.adController as PrebidMetaDataExtractor
        // The ad type is fixed for every ad this adapter binds.
        val adType = AdType.NATIVE_BANNER_AD
        adAdapter.let {
            this.adAdapter = BiddingAdRequest(
                bidding = it,
                displayActivityClassNames = null,
                adDataHolder = prebidDataExtractor,
                mediatorExtraData = mediatorExtraData,
                adType = adType,
                eventBus = eventDispatcher
            )
        }
    }
}
