/*
 * Sets up an AppLovin banner handler. The constructor builds the banner config holder and then
 * runs handleAdResult, whose bindAd creates the BannerWebController before the renderer starts.
 * onAdLoaded then searches the loaded ad for its WebView and attaches it to the block controller.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Handler of an AppLovin (or MAX) banner: the banner renders in a WebView inside its
 * AppLovinAdView, which is looked for once the banner loads and handed to the blocking session.
 */
public class AppLovinBannerNetworkAdapter extends BaseBannerAdNetwork {

    public AppLovinBannerNetworkAdapter(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.APPLOVIN, Collections.emptyList(), AdFormat.BANNER, params.getMediatorExtraData().getMediatorSdk(), params.getMediatorExtraData().getAdUnitId(), null, null)), false);
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), new DataEnricher());
    }

    @Override
    public void bindAd(Object viewRef, MediatorExtraData data) {
        AdDataHolder<?> holder = getNetworkParams().getAdController();
        // The ad controller is passed as the extractor only when it is an AdDataExtractor.
        // Otherwise the controller works without one, and its creative id lookup returns null.
        adAdapter = new BannerWebController(viewRef, data, holder instanceof AdDataExtractor ? (AdDataExtractor<?>) holder : null, getNetworkParams().getAdFlag());
    }

    /**
     * The search depth comes from the banner config's "wv" section.
     */
    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        BannerConfigHolder config = (BannerConfigHolder) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
        // Without an AppLovin banner config, md falls back to 0.
        int md = config != null ? config.getWebViewConfig().getActualMd(adAdapter.getAdSdk(), AdFormat.BANNER) : 0;
        ReflectionUtils3.resolve(ReflectionId.UNCACHEABLE, WebView.class, adObject, md, webView -> adBlockController.attachView(webView));
    }
}
