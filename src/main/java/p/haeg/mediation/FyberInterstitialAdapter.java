/*
 * Tracks an interstitial shown by the FYBER SDK. The constructor registers the fullscreen activity
 * class with the base network, loads the FYBER interstitial config adapter, then starts loading
 * the ad from the params. createAdapter wraps that ad with the FyberAdObject stored as the params'
 * ad controller. On load and on display, sendEvent dispatches a WebView extraction request for the
 * ad view or the activity, tagged with the callback's name, and onReload refetches the config
 * adapter.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class FyberInterstitialAdapter extends BaseBannerAdNetwork {

    public FyberAdapter2 fyberAdapter;

    public FyberInterstitialAdapter(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.FYBER,
                AdUtils2.wrapInList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), AdFormat.INTERSTITIAL, params.getMediatorExtraData().getMediationSdk(), params.getMediatorExtraData().getAdUnitId(), null,
                null)), false);
        // The adapter is fetched before loading starts because sendEvent dereferences fyberAdapter
        // to read the md value.
        loadAdapter();
        loadWithRetry(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    /**
     * The md value is read from the current config adapter for the wrapper's SDK at call time.
     * source names the callback that supplied object, for example "onAdLoaded".
     */
    public final void sendEvent(Object object, String source) {
        getEventDispatcher().dispatch(new WebViewExtractionRequest(getParams().getScope(),
                ReflectionId.FYBER_INTERSTITIAL_WEBVIEW, object,
                fyberAdapter.getAdConfig().getActualMd(adWrapper.getAdSdk(), AdFormat.INTERSTITIAL),
                adUnitId,
                FyberInterstitialAdapter.class,
                source,
                null));
    }

    @Override
    public void createAdapter(Object loadedAd, MediatorExtraData data) {
        this.adWrapper = new FyberInterstitialWrapper(loadedAd, getAdUnitKey(), data, (FyberAdObject) getParams().getAdController(), getRequestTag());
    }

    @Override
    public void onDisplayed(Activity activity) {
        super.onDisplayed(activity);
        // A null activity sends no event; the base display handling still runs.
        if (activity != null) {
            sendEvent(activity, "onAdDisplayed");
        }
    }

    @Override
    public void onReload() {
        loadAdapter();
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        FyberAdObject adObject = (FyberAdObject) getParams().getAdController();
        // The controller may be missing or may have no view yet; either case skips the event
        // rather than sending a null object.
        if (adObject != null && adObject.getAdView() != null) {
            sendEvent(adObject.getAdView(), "onAdLoaded");
        }
    }

    public final void loadAdapter() {
        fyberAdapter = (FyberAdapter2) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }
}
