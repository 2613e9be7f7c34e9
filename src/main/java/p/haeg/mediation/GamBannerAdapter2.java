/*
 * Banner handler for GAM ads. The constructor builds a feature wrapper for a GAM banner, fetches
 * the GAM banner resolver from the default AdConfigManager, then initializes with the loaded ad
 * and its extra data. createAdContainer builds a GamBannerAdapter around that resolver, and
 * onAdLoaded also looks up the ad's WebView through reflection and passes it to webViewHandler.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class GamBannerAdapter2 extends BaseBannerAdNetwork {

    public GamBannerAdapter2(AdNetworkParams params) {
        super(params, new AdAdapterWrapper(
                new FeaturesParams(params.getEventBus(),
                        params.getScope(), AdSdk.GAM, Collections.emptyList(), AdFormat.BANNER, params.getMediatorExtraData().getSdkType(),
                        params.getMediatorExtraData().getRequestId(), null, null)), false);
        // The resolver is fetched before initialize runs, so gamBannerAdapter is already set when
        // initialization proceeds.
        initAdapter();
        initialize(params.getLoadedAd(), params.getMediatorExtraData(), null, new DataEnricher());
    }

    @Override
    public void createAdContainer(Object ad, MediatorExtraData extraData) {
        try {
            adapter = new GamBannerAdapter(ad, extraData, gamBannerAdapter, (AdExtractor) getParams().getExtractor(), getParams().getPresentation());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public AdResolver gamBannerAdapter;

    @Override
    public void reinitialize() {
        // Fetches the resolver again from the default manager, replacing the one held.
        initAdapter();
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        // The WebView lookup uses the md from the resolver's ad details for a GAM banner, and the
        // callback hands each found WebView to webViewHandler.
        ReflectionUtils3.resolve(ReflectionId.GAM_BANNER_WEBVIEW, WebView.class,
                loadedAd, gamBannerAdapter.getAdDetails().getActualMd(adapter.getAdSdk(), AdFormat.BANNER),
                hook -> webViewHandler.onWebViewLoaded(hook));
    }

    public final void initAdapter() {
        gamBannerAdapter = (AdResolver)
                AdConfigManager.getDefaultInstance().getAdapter(AdSdk.GAM, AdFormat.BANNER);
    }

}
