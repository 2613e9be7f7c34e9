package p.haeg.mediation;

import android.app.Activity;
import android.view.TextureView;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

/**
 * AdMob interstitial handling. It reads the interstitial webview at load and at display, and
 * reaches the video player through the ad activity.
 */
public class AdMobInterstitialWrapper extends BaseBannerAdNetwork {


    public AdMobInterstitialConfig interstitialDelegate;
    public AdMobInterstitialWrapper(AdNetworkParams params) {
        super(params,
                new AdAdapterWrapper(
                        new FeaturesParams(
                                params.getEventBus(),
                                params.getScope(),
                                AdSdk.ADMOB,
                                AdUtils2.stringListOf("com.google.android.gms.ads.AdActivity"),
                                AdFormat.INTERSTITIAL,
                                params.getMediatorExtraData().getMediationSdk(),
                                params.getMediatorExtraData().getAdUnitId(),
                                new PlayerFallbackAdapter(new PlayerParams(
                                        AdSdk.ADMOB,
                                        AdFormat.INTERSTITIAL,
                                        AdDataType.UNKNOWN,
                                        params.getScope(),
                                        ReflectionId.ADMOB_INTERSTITIAL_AUDIO_TRACK,
                                        Dispatchers.getDefault(),
                                        Dispatchers.getMain(),
                                        ReflectionId.ADMOB_INTERSTITIAL_AUDIO_TRACK.toString(),
                                        PlayerConfigOwner.AD,
                                        null
                                )),
                                null
                        )

                ), false
        );
        // The delegate must be set before initialize, because the extraction calls read
        // interstitialDelegate.
        initInterstitialDelegate();
        initialize(params.getLoadedAd(), params.getMediatorExtraData(), null, null);

    }

    public final void dispatchWebviewEvent(Object activity, String eventName) {
        getWebViewExtractor().extract(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.ADMOB_INTERSTITIAL_WEBVIEW,
                activity,
                interstitialDelegate.getMdConfig().getActualMd(adState.getSourceSdk(), AdFormat.INTERSTITIAL),
                extractionListener,
                AdMobInterstitialWrapper.class,
                eventName,
                null));
    }

    @Override
    public void createAdState(Object loadedAd, MediatorExtraData mediatorExtraData) {
        // On failure the exception is logged and adState stays unset. onConfigUpdated and the
        // extraction calls would then fail on null.
        try {
            adState = new AdMobBannerAdapter(
                    loadedAd,
                    getAdContext(),
                    getEventBus(),
                    displayConfig,
                    mediatorExtraData,
                    (AdDataExtractor) getParams().getAdData()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity == null) return;
        // The player listener is looked up asynchronously. The webview extraction is started right
        // after and does not wait for it.
        registerExoPlayerListener(activity);
        dispatchWebviewEvent(activity, "onAdDisplayed");
    }

    public final void registerExoPlayerListener(Activity activity) {
        ReflectionUtils3.resolve(
                ReflectionId.ADMOB_INTERSTITIAL_EXO_PLAYER,
                TextureView.SurfaceTextureListener.class,
                activity,
                3,
                it -> {
                    // If the lookup finds nothing, no player event is sent.
                    if (it == null) {
                        return;
                    }
                    getEventBus().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, it);
                });
    }

    @Override
    public void onConfigUpdated() {
        initInterstitialDelegate();
        adState.onConfigUpdated();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // At load, the ad object itself is searched instead of an activity.
        dispatchWebviewEvent(ad, "onAdLoaded");
    }

    public final void initInterstitialDelegate() {
        this.interstitialDelegate = (AdMobInterstitialConfig) AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
    }
}
