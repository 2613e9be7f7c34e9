/*
 * Adapter for an AdSdk.IRONSOURCE rewarded ad. The constructor builds feature params from the
 * network params, loads the rewarded config and right away processes the already loaded ad through
 * onAdRendered. bindAd wraps the ad in IronSourceAdWrapper, toJson exposes the data from the
 * wrapper's holder, and on display the activity is searched for a WebView using the config's
 * details. Verification waits for diagnosing unless the mediator is IRONSOURCE itself or the ad is
 * already validated.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class IronSourceRewardedAdapter extends AdNetworkAdapter2 {

    public RewardedConfig4 ironSourceAdapter;

    public IronSourceRewardedAdapter(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(params.getEventBus(),
                params.getScope(),
                AdSdk.IRONSOURCE,
                AdNetworkSdkResolver.INSTANCE.getActivityNames(),
                AdFormat.REWARDED,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null,
                null)), false);
        // initAdapter runs before onAdRendered, so the config field is filled before the loaded ad
        // is processed.
        initAdapter();
        this.onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), new DataEnricher());
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData latestExtraData) {
        try {
            // If building the wrapper fails, the error is logged and adWrapper keeps its earlier
            // value.
            this.adWrapper = new IronSourceAdWrapper(ad, this.getActivityClassNames(), latestExtraData, this.getEventDispatcher(), (AdDataExtractor) this.getNetworkParams().getAdController(), this.getNetworkParams().getAdFlag());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public Object extractAdData(Object ad, String s) {
        return ad;
    }

    public void onAdReceived(Object ad) {
        // The ad is passed as both arguments, in line with extractAdData, which returns the ad
        // unchanged.
        processAdResult(ad, ad);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            extractWebView(activity);
        }
    }

    public final void extractWebView(Activity activity) {
        // Extraction is scheduled on the close tracker with the config's WebView details, tagged
        // with this class and "onAdDisplayed".
        this.getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(this.getNetworkParams().getScope(), ReflectionId.IRONSOURCE_REWARDED_WEBVIEW, activity, ironSourceAdapter.findWebViewDetails().getJsonMD(), verificationSession, IronSourceRewardedAdapter.class, "onAdDisplayed", null));
    }

    @Override
    public JSONObject toJson(Object ad) {
        final AdDataHolder adDataHolder = this.adWrapper.getDataHolder();
        // Returns null when there is no data holder or no data; otherwise the data is cast to
        // JSONObject.
        if (adDataHolder == null) {
            return null;
        } else {
            final Object data = adDataHolder.getData();
            if (data == null) {
                return null;
            }
            return (JSONObject) data;
        }
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Example: with IRONSOURCE as mediator the result is DO_NOT_WAIT whatever the validation
        // state; with another mediator and an unvalidated ad it is WAIT_FOR_DIAGNOSING.
        if (getNetworkParams().getMediatorExtraData().getMediatorSdk() == AdSdk.IRONSOURCE || getAdResult().getAdState().isValidated()) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);

        if (getNetworkParams().getEventsBridge() != null) {
            // Uses the same test as getVerificationStatus. When the ad was loaded through another
            // mediator and is not yet validated, the events bridge is told it is unverified, with
            // reason AD_VALIDATED_ON_DISPLAY.
            if (getNetworkParams().getMediatorExtraData().getMediatorSdk() != AdSdk.IRONSOURCE && !getAdResult().getAdState().isValidated()) {
                getNetworkParams().getEventsBridge().onAdNotVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), AdFormat.REWARDED, AdSdk.IRONSOURCE, getNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getNetworkParams().getPublisherEvents());
            }
        }
    }

    public final void initAdapter() {
        ironSourceAdapter = (RewardedConfig4) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    @Override
    public Object transformAd(Object ad) {
        return null;
    }
}
