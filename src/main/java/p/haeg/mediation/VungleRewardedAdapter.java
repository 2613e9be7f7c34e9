/*
 * Tracks a VUNGLE rewarded ad. The constructor registers the Vungle activity class, loads the
 * rewarded config adapter and then handles the loaded ad, and bindAd wraps the ad with the params'
 * controller. When the ad activity is shown, a dynamic poller built from the config's timings
 * looks for a WebView in that activity and attaches the view it finds to adBlockController. The
 * verification status is always WAIT_FOR_DIAGNOSING, and each load reports the ad as not verified
 * with reason AD_VALIDATED_ON_DISPLAY.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;

public class VungleRewardedAdapter extends BaseBannerAdNetwork {

    public RewardedAdConfig2 rewardedAdapter;

    public VungleRewardedAdapter(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.VUNGLE,
                AdUtils2.wrapInList("com.vungle.ads.internal.ui.VungleActivity"), AdFormat.REWARDED, params.getMediatorExtraData().getMediatorSdk(), params.getMediatorExtraData().getAdUnitId(), null,
                null)), false);
        // The adapter is fetched before the ad is handled so rewardedAdapter is set before a
        // display callback reads it.
        loadAdapter();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void bindAd(Object originalAd, MediatorExtraData mediatorExtraData) {
        this.adAdapter = new VungleDisplayParams(originalAd, getActivityClassNames(), mediatorExtraData, AdFormat.REWARDED, (AdDataExtractor) getNetworkParams().getAdController(), getEventDispatcher());
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            try {
                // Any exception while reading the timing config or creating the poller is logged,
                // so the display callback still completes.
                RefDynamicPollerConfigAdNetworksDetails details = rewardedAdapter.getDynamicWV();
                AdViewLoader.Companion.create2(
                        new DynamicPollerParams(
                                details.getInitialDelayMS(),
                                details.getTimeoutMS(),
                                details.getDelayMultiplier(),
                                getNetworkParams().getScope(),
                                "VungleRewardedMraidAdNetwork_dmp_pref_key",
                                "VungleRewardedMraidAdNetwork", Dispatchers.getMain(), Dispatchers.getDefault(), 0
                        ), () -> ActivityUtils.findWebView(activity),
                        view -> {
                            adBlockController.attachView(view);
                            return Unit.INSTANCE;
                        }
                );
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Refetches the config so later displays use the current poller timings.
     */
    public void onReload() {
        loadAdapter();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        // Without an events bridge no not-verified report is sent; the base load handling still
        // runs.
        if (getNetworkParams().getEventsBridge() != null) {
            getNetworkParams().getEventsBridge().onAdNotVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(),
                    AdFormat.REWARDED, AdSdk.VUNGLE,
                    getNetworkParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getNetworkParams().getPublisherEvents()
            );
        }
    }

    public final void loadAdapter() {
        rewardedAdapter = (RewardedAdConfig2) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.VUNGLE, AdFormat.REWARDED);
    }
}
