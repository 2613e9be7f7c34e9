package p.haeg.mediation;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Wraps an IronSource rewarded ad that is checked through its mediator's data rather than the
 * network's own callbacks.
 */
public class IronSourceRewardedAdapter extends NetworkAdAdapter {

    public IronSourceRewardedConfig ironSourceAdapter;

    public IronSourceRewardedAdapter(AdNetworkParams params) {
        super(params, new AdAdapterWrapper(new FeaturesParams(params.getEventBus(),
                params.getScope(),
                AdSdk.IRONSOURCE,
                AdNetworkSdkResolver.INSTANCE.resolve(),
                AdFormat.REWARDED,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null,
                null)), false);
        // The config must be loaded before setupAd, which may need it.
        initAdapter();
        this.setupAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void createAdWrapper(Object ad, MediatorExtraData latestExtraData) {
        try {
            this.adWrapper = new IronSourceAdWrapper(ad, this.getHierarchyList(), latestExtraData, this.getAdConfig(), (AdDataExtractor) this.getAdAdapter().getDataExtractor(), this.getAdAdapter().isVerified());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public Object resolveAd(Object ad, String s) {
        return ad;
    }

    @Override
    public void onAdReceived(Object ad) {
        processAd(ad);
    }

    @Override
    public void onActivityAvailable(Activity activity) {
        super.onActivityAvailable(activity);
        if (activity != null) {
            // Searching for the web view needs a live activity; a null one is skipped.
            extractWebView(activity);
        }
    }

    public final void extractWebView(Activity activity) {
        this.getWebViewExtractor().submit(new WebViewExtractionRequest(this.getAdAdapter().getEventBus(), ReflectionId.IRONSOURCE_REWARDED_WEBVIEW, activity, ironSourceAdapter.getWebViewDetails().getJsonMD(), scope, IronSourceRewardedAdapter.class, "onAdDisplayed", null));
    }

    @Override
    public JSONObject getAdJson(Object ad) {
        // The data holder's content is expected to be a JSONObject; anything else fails the cast.
        final AdDataHolder adDataHolder = this.adWrapper.getAdDataHolder();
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
        // When IronSource mediates itself or the ad has been validated, there is nothing to wait
        // for.
        if (getAdAdapter().getMediatorExtraData().getMediatorSdk() == AdSdk.IRONSOURCE || getAdState().isValidated()) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);

        if (getAdAdapter().getVerificationListener() != null) {
            // An ad that a different mediator served and that is still unverified is reported as
            // not verified on display.
            if (getAdAdapter().getMediatorExtraData().getMediatorSdk() != AdSdk.IRONSOURCE && !getAdAdapter().isVerified()) {
                getAdAdapter().getVerificationListener().onAdNotVerified(getAdAdapter().getMediatorExtraData().getAd(), AdFormat.REWARDED, AdSdk.IRONSOURCE, getAdAdapter().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdAdapter().getAdInfo());
            }
        }
    }

    public final void initAdapter() {
        ironSourceAdapter = (IronSourceRewardedConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    @Override
    public Object getAdCreative(Object ad) {
        return null;
    }
}
