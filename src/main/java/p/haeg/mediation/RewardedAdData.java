/*
 * Sets up a GAM rewarded ad for tracking. The constructor hands the feature parameters, with the
 * AdActivity class name, to the base network, loads the GAM rewarded config, and handles the
 * already-loaded ad, which bindAd wraps in a GamRewardedAdData. At load, and again when the ad
 * activity shows, extractWebView schedules a WebView search through the close tracker for the
 * block controller, at a depth taken from the config.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * GAM rewarded handling: the ad is tracked by a GamRewardedAdData, and its WebView is read from the
 * ad at load and from the ad activity at display and handed to the block controller.
 */
public class RewardedAdData extends BaseBannerAdNetwork {

    /**
     * Read by bindAd and extractWebView; it is null until loadConfig runs.
     */
    public GamRewardedConfig gamConfig;

    public RewardedAdData(AdNetworkParams params) {
        super(params,
                new AdConfigHolder(
                        new FeaturesParams(
                                params.getEventBus(),
                                params.getScope(),
                                AdSdk.GAM,
                                AdUtils2.stringListOf("com.google.android.gms.ads.AdActivity"),
                                AdFormat.REWARDED,
                                params.getMediatorExtraData().getMediatorSdk(),
                                params.getMediatorExtraData().getAdUnitId(),
                                null,
                                null
                        )
                ), false
        );
        // The config must be read before the tracker is built from it.
        loadConfig();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData mediatorExtraData) {
        // The tracker receives the config and GAM_REWARDED_JSON as its reflection id. Each bind
        // replaces the previous adAdapter.
        adAdapter = new GamRewardedAdData(loadedAd, getActivityClassNames(), mediatorExtraData, gamConfig, AdFormat.REWARDED, ReflectionId.GAM_REWARDED_JSON, getEventDispatcher());
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        extractWebView(ad, "onAdLoaded");
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity schedules nothing, so only the load-time extraction takes place.
        if (activity != null) {
            extractWebView(activity, "onAdDisplayed");
        }
    }

    /**
     * The WebView lookup depth comes from the "wv" entry of the GAM rewarded config.
     */
    public final void extractWebView(Object from, String eventName) {
        // Both extractions use ADMOB_REWARDED_WEBVIEW whether the source is the ad or its
        // activity; eventName records which of the two it was.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.ADMOB_REWARDED_WEBVIEW,
                from,
                gamConfig.getWebViewConfig().getActualMd(adAdapter.getMediatorSdk(), AdFormat.REWARDED),
                adBlockController,
                RewardedAdData.class,
                eventName,
                null));
    }

    public final void loadConfig() {
        // The cast throws ClassCastException if the manager returns a config of another type for
        // GAM and REWARDED.
        gamConfig = (GamRewardedConfig) AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.GAM, AdFormat.REWARDED);
    }
}
