/*
 * Wraps a rewarded ad unit for mediation, routing every ad callback through an internal listener
 * before forwarding it to the caller's listener. Init loads the config, picks up the caller's
 * listener, builds the internal listener and only then calls startLoad. createAdObject returns the
 * lateinit internalAdListener, which throws if read before it is built. On load, a unit that is
 * not ready to display has its resolved RewardedAd handed to a new GamRewardedAdapter, whose
 * callbacks report back against the original unit; a ready unit is registered through
 * handlePrebidLoad and reported loaded at once.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler
import org.prebid.mobile.rendering.interstitial.rewarded.Reward

internal class PrebidRewardedAdapter(private val mediationParams: MediationParams) :
    AdHandlerBase<RewardedAdUnit>(mediationParams) {

    private var rewardedConfig: PrebidRewardedConfig? = null
    /**
     * Null when the supplied listener is not a RewardedAdUnitListener; every forward uses a safe
     * call, so events then go unreported.
     */
    private var externalListener: RewardedAdUnitListener?
    private lateinit var internalAdListener: RewardedAdUnitListener

    init {
        loadRewardedConfig()
        externalListener = mediationParams.adListener as? RewardedAdUnitListener
        createInternalListener()
        startLoad()
    }

    private fun createInternalListener() {
        internalAdListener = object : RewardedAdUnitListener {
            override fun onAdClosed(rewardedAdUnit: RewardedAdUnit) {
                // loader exists only after handlePrebidLoad registered a request; on close it is
                // notified and then stopped.
                loader?.apply {
                    onAdClosed()
                    onStop()
                }
                externalListener?.onAdClosed(rewardedAdUnit)
            }

            override fun onAdClicked(rewardedAdUnit: RewardedAdUnit) {
                loader?.onAdClicked()
                externalListener?.onAdClicked(rewardedAdUnit)
            }

            override fun onAdDisplayed(rewardedAdUnit: RewardedAdUnit) {
                // The state tracker is told first, before loader and the external listener.
                stateTracker.notifyAdDisplayed()
                loader?.onAdShown(rewardedAdUnit)
                externalListener?.onAdDisplayed(rewardedAdUnit)
            }

            override fun onAdLoaded(rewardedAdUnit: RewardedAdUnit?) {
                release()
                rewardedAdUnit?.let { adUnit ->
                    val isPrebidReady =
                        AdReflectionHelper.instance.isReadyToDisplayPrebid(rewardedAdUnit)
                    // On this path the external onAdLoaded is deferred to the load callback below,
                    // and a load failure there arrives as onAdFailed.
                    if (!isPrebidReady) {
                        val gamRewardedAd =
                            ReflectionUtils3.resolve(
                                RewardedAd::class.java,
                                rewardedAdUnit,
                                rewardedConfig?.adNetworkDetails?.md,
                            )

                        val adViewHandler = GamRewardedAdapter(
                            mediationParams.copy(
                                adObject = AHGamRewardedAd(),
                                adListener = createLoadCallback(adUnit, gamRewardedAd)
                            )
                        )
                        // The resolved RewardedAd may be null, in which case createLoadCallback
                        // installs no full-screen callback.
                        adViewHandler.setPayload(gamRewardedAd)
                    } else {
                        handlePrebidLoad(adUnit)
                        externalListener?.onAdLoaded(rewardedAdUnit)
                    }
                }
            }

            private fun createLoadCallback(
                prebidAd: RewardedAdUnit,
                gamAd: RewardedAd?
            ): RewardedAdLoadCallback {
                // Maps show, click and dismiss events onto prebidAd, so the external listener
                // always sees the original unit; impressions are not forwarded.
                gamAd?.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                            externalListener?.onAdFailed(
                                prebidAd,
                                AdException("SDK internal error", gamError.message)
                            )
                        }

                        override fun onAdClicked() {
                            externalListener?.onAdClicked(prebidAd)
                        }

                        override fun onAdImpression() {
                        }

                        override fun onAdShowedFullScreenContent() {
                            externalListener?.onAdDisplayed(prebidAd)
                        }

                        override fun onAdDismissedFullScreenContent() {
                            externalListener?.onAdClosed(prebidAd)
                        }
                    }

                // A load failure is wrapped in an AdException carrying the message from the load
                // error.
                return object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(gamError: LoadAdError) {
                        externalListener?.onAdFailed(
                            prebidAd,
                            AdException("SDK internal error", gamError.message)
                        )
                    }

                    override fun onAdLoaded(gamAd: RewardedAd) {
                        externalListener?.onAdLoaded(prebidAd)
                    }
                }
            }

            // Failures and rewards go straight to the external listener without touching loader.
            override fun onAdFailed(rewardedAdUnit: RewardedAdUnit, exception: AdException) {
                externalListener?.onAdFailed(rewardedAdUnit, exception)
            }

            override fun onUserEarnedReward(rewardedAdUnit: RewardedAdUnit, reward: Reward) {
                externalListener?.onUserEarnedReward(
                    rewardedAdUnit,
                    reward
                )
            }

        }
    }

    /**
     * Hands out the internal listener, not an ad unit, as the ad object.
     */
    override fun createAdObject(): RewardedAdUnitListener {
        return internalAdListener
    }

    private fun handlePrebidLoad(prebidAdObject: RewardedAdUnit) {
        try {
            // No creative id or excluded data is passed for this ad type.
            val adInfo = buildAdInfo(prebidAdObject, null, null)
            adInfo.adNetworkSdk = AdSdk.PREBID
            loadWithRetry(prebidAdObject, adInfo, "PrebidRewardedAdapter")
            // loader is taken from the request only when handleNullRequest returns false; it then
            // receives the request's referent as the loaded ad.
            if (!handleNullRequest(request, AdFormat.REWARDED)) {
                request?.let { handler ->
                    loader = handler.handler
                    loader?.onAdLoaded(handler.referent)
                }
            }
        } catch (e: Exception) {
            // Errors are only logged; the caller still gets onAdLoaded after this returns.
            ErrorLogger.logException(e)
        }
    }

    override fun loadAd() {
    }

    override fun showAd() {
    }

    private fun loadRewardedConfig() {
        // The safe cast leaves the config null for any other adapter type, and the md lookups then
        // receive null.
        rewardedConfig = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.PREBID, AdFormat.REWARDED) as? PrebidRewardedConfig
    }

    fun buildAdInfo(view: RewardedAdUnit, creativeId: String?, excludedData: Any?): MediatorExtraData {
        // Null when the event handler cannot be resolved from the unit.
        val appODealId =
            ReflectionUtils3.resolve(
                RewardedEventHandler::class.java,
                view,
                rewardedConfig?.adNetworkDetails?.md,
            )
                ?.let { AdReflectionHelper.instance.getGamAdUnitId(it) }
        return MediatorExtraData(AdSdk.PREBID, view, AdFormat.REWARDED, appODealId)
    }

    override fun onStop2() {
        super.onStop2()
        // Re-reads the config after the base stop handling, so the next load uses the current
        // settings.
        loadRewardedConfig()
    }
}
