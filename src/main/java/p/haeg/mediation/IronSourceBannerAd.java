/*
 * Tracks an IronSource banner. The constructor sets up feature parameters, loads the banner
 * adapter from the shared config manager and hands the loaded ad to the base class. When the ad
 * loads, it finds the banner's WebView by reflection, at a depth taken from the adapter config,
 * and attaches it to the ad block controller.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class IronSourceBannerAd extends BaseBannerAdNetwork {
    public IronSourceBannerFactory bannerAdapter;

    public IronSourceBannerAd(AdNetworkParams networkParams) {
        super(networkParams, new AdConfigHolder(new FeaturesParams(networkParams.getEventBus(), networkParams.getScope(), AdSdk.IRONSOURCE, Collections.emptyList(), AdFormat.BANNER, networkParams.getMediatorExtraData().getMediatorSdk(), networkParams.getMediatorExtraData().getAdUnitId(), null, null)), false);
        // bannerAdapter must be set before the load result is handled, because onAdLoaded reads
        // it.
        this.refreshBannerAdapter();
        handleAdResult(networkParams.getLoadedAd(), networkParams.getMediatorExtraData(), new DataEnricher());
    }


    @Override
    public void bindAd(Object viewRef, MediatorExtraData adData) {
        try {
            AdDataExtractor adController = (AdDataExtractor) getNetworkParams().getAdController();
            // If the cast or the construction fails, the error is logged and adAdapter keeps its
            // previous value.
            adAdapter = new BannerWebController(viewRef, adData, adController, getNetworkParams().getAdFlag());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void pause() {
        // Pausing only re-reads the adapter, so a config change takes effect on the next load.
        this.refreshBannerAdapter();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // The reflection depth depends on the SDK reported by the tracker, so the tracker must
        // already be bound.
        int md = bannerAdapter.getAdNetworkConfig().getActualMd(adAdapter.getAdSdk(), AdFormat.BANNER);
        ReflectionUtils3.resolve(ReflectionId.IRONSOURCE_BANNER_WEBVIEW, WebView.class, adObject, md, webView -> adBlockController.attachView(webView));
    }

    public final void refreshBannerAdapter() {
        this.bannerAdapter = (IronSourceBannerFactory) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }

}
