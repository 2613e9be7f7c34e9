/*
 * Sets everything up from the constructor. It builds an ironSource rewarded config holder with the
 * SDK's activity names and runs handleAdResult, so that bindAd makes the BannerWebController. On
 * load it searches the ad object for its WebView. The full-screen flag passed to the base is true.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Handler of an ironSource rewarded ad whose server data is not JSON (MRAID or HTML markup): the
 * ad is checked in its WebView, which is looked for in the ad object once it loads and handed to
 * the blocking session.
 */
public class BannerAdNetwork extends BaseBannerAdNetwork {

    public BannerAdNetwork(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.IRONSOURCE, AdNetworkSdkResolver.INSTANCE.getActivityNames(), AdFormat.REWARDED, params.getMediatorExtraData().getMediatorSdk(), params.getMediatorExtraData().getAdUnitId(), null, null)), true);
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), new DataEnricher());
    }

    @Override
    public void bindAd(Object viewRef, MediatorExtraData data) {
        // The ad controller is cast straight to AdDataExtractor; a null controller passes through
        // as a null extractor.
        adAdapter = new BannerWebController(viewRef, data, (AdDataExtractor<?>) getNetworkParams().getAdController(), getNetworkParams().getAdFlag());
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        RewardedConfig4 config = (RewardedConfig4) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
        // md is 0 when there is no ironSource rewarded config or when that config has no WebView
        // details.
        int md = config != null && config.findWebViewDetails() != null ? config.findWebViewDetails().getActualMd(adAdapter.getAdSdk(), AdFormat.REWARDED) : 0;
        ReflectionUtils3.resolve(ReflectionId.IRONSOURCE_REWARDED_WEBVIEW, WebView.class, adObject, md, webView -> adBlockController.attachView(webView));
    }
}
