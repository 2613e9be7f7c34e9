package p.haeg.mediation;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

/**
 * Rewarded handler for the VungleActivity screen. Verification happens on display, by polling for
 * the ad view.
 */
public class VungleRewardedAdapter extends BaseBannerAdNetwork {

    public RewardedAdConfig2 rewardedAdapter;

    public VungleRewardedAdapter(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.VUNGLE,
                AdUtils2.wrapInList("com.vungle.ads.internal.ui.VungleActivity"), AdFormat.REWARDED, params.getMediatorExtraData().getMediationSdk(), params.getMediatorExtraData().getAdUnitId(), null,
                null)), false);
        // The adapter must be loaded before onDisplayed reads its poller details.
        loadAdapter();
        loadWithRetry(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void createAdapter(Object originalAd, MediatorExtraData mediatorExtraData) {
        this.adWrapper = new VungleDisplayParams(originalAd, getAdUnitKey(), mediatorExtraData, AdFormat.REWARDED, (AdDataExtractor) getParams().getAdController(), getRequestTag());
    }

    @Override
    public void onDisplayed(Activity activity) {
        super.onDisplayed(activity);
        if (activity != null) {
            try {
                RefDynamicPollerConfigAdNetworksDetails details = rewardedAdapter.getPollerDetails();
                // Polls with the configured initial delay, timeout and multiplier while the
                // activity is still valid, then passes the found view on. Any failure is only
                // logged.
                AdViewLoader.instance.loadWithPoller(
                        new DynamicPollerParams(
                                details.getInitialDelayMS(),
                                details.getTimeoutMS(),
                                details.getDelayMultiplier(),
                                getParams().getScope(),
                                "VungleRewardedMraidAdNetwork_dmp_pref_key",
                                "VungleRewardedMraidAdNetwork"
                        ), () -> ActivityUtils.checkActivity(activity),
                        view -> {
                            adUnitId.onViewReady(view);
                            return Unit.INSTANCE;
                        }
                );
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    @Override
    public void onReload() {
        loadAdapter();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Verification waits for diagnosis because it runs only at display time.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        if (getParams().getEventsBridge() != null) {
            // Reports at load time that validation happens on display, so the publisher is not
            // left waiting for a result then.
            getParams().getEventsBridge().reportNotVerified(getParams().getMediatorExtraData().getAdView(),
                    AdFormat.REWARDED, AdSdk.VUNGLE,
                    getParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getParams().getPublisherEvents()
            );
        }
    }

    public final void loadAdapter() {
        rewardedAdapter = (RewardedAdConfig2) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.VUNGLE, AdFormat.REWARDED);
    }
}
