/*
 * Connects one loaded AdColony banner to the SDK's features and block controller. The constructor
 * builds a banner-format AdConfigHolder, reads the AdColony banner config and then hands the
 * loaded ad to handleAdResult. bindAd wraps the ad together with the params' ad view. onAdLoaded
 * runs the base handling first and then looks for the ad's WebView to attach.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Handles AdColony banners: the loaded AdColonyAdView is tracked by AdColonyBannerWrapper2, and
 * its web view, found with the banner config's depth, is handed to the block controller.
 */
public class AdColonyBannerAdapter extends BaseBannerAdNetwork {

    /**
     * Stays null until the constructor reads it; the cast expects the manager to return an
     * ADCOLONYConfig for this format.
     */
    public ADCOLONYConfig bannerConfig;

    public AdColonyBannerAdapter(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.ADCOLONY,
                Collections.emptyList(),
                AdFormat.BANNER,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null,
                null)), false);
        // The config is loaded before the ad is handled, because onAdLoaded reads it.
        bannerConfig = (ADCOLONYConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData extraData) {
        // The container is the banner's parent view that the watcher put on the params.
        adAdapter = new AdColonyBannerWrapper2(ad, getNetworkParams().getAdView(), extraData);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The search starts at the ad object and goes down to the depth that the config's web view
        // entry gives.
        WebView webView = ReflectionUtils3.resolve(WebView.class, ad, bannerConfig.getWebViewConfig().getMd());
        // Without a web view the banner is only tracked; nothing is attached.
        if (webView != null) {
            adBlockController.attachView(webView);
        }
    }
}
