/*
 * Wraps an AdMob interstitial so that it can be monitored. The constructor builds a feature
 * configuration that names the AdMob full-screen activity and a player fallback keyed by the
 * interstitial audio-track reflection id. It then loads the interstitial config and passes the
 * loaded ad and mediator data to handleAdResult. When the ad activity is displayed, the wrapper
 * finds a SurfaceTextureListener in the activity by reflection, publishes it as player data, and
 * schedules a web-view extraction tagged with the event name. onAdLoaded schedules the same
 * extraction for the ad object. Every extraction reads interstitialDelegate, which the constructor
 * and onConfigUpdated refresh.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.TextureView;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class AdMobInterstitialWrapper extends BaseBannerAdNetwork {


    public AdMobInterstitialConfig interstitialDelegate;
    public AdMobInterstitialWrapper(AdNetworkParams params) {
        super(params,
                new AdConfigHolder(
                        new FeaturesParams(
                                params.getEventBus(),
                                params.getScope(),
                                AdSdk.ADMOB,
                                AdUtils2.stringListOf("com.google.android.gms.ads.AdActivity"),
                                AdFormat.INTERSTITIAL,
                                params.getMediatorExtraData().getMediatorSdk(),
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
        // The delegate is set before handleAdResult, so any later dispatchWebviewEvent finds
        // interstitialDelegate non-null.
        initInterstitialDelegate();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), null);

    }

    /**
     * The extraction metadata comes from the web-view config for the current mediator SDK and the
     * interstitial format, so adAdapter must already be bound; its mediator SDK is read here.
     */
    public final void dispatchWebviewEvent(Object activity, String eventName) {
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.ADMOB_INTERSTITIAL_WEBVIEW,
                activity,
                interstitialDelegate.getWebViewConfig().getActualMd(adAdapter.getMediatorSdk(), AdFormat.INTERSTITIAL),
                adBlockController,
                AdMobInterstitialWrapper.class,
                eventName,
                null));
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData mediatorExtraData) {
        try {
            // If construction throws, the exception is only logged and adAdapter keeps whatever
            // value it had before.
            adAdapter = new AdMobBannerAdapter(
                    loadedAd,
                    getActivityClassNames(),
                    getEventDispatcher(),
                    adFormat,
                    mediatorExtraData,
                    (AdDataExtractor) getAdNetworkParams().getAdController()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The null check comes after the super call, so the base class still sees every display,
        // including one with a null activity.
        if (activity == null) return;
        registerExoPlayerListener(activity);
        dispatchWebviewEvent(activity, "onAdDisplayed");
    }

    public final void registerExoPlayerListener(Activity activity) {
        // The reflection lookup hands its result to the callback. A null result means no listener
        // was found, and nothing is published.
        ReflectionUtils3.resolve(
                ReflectionId.ADMOB_INTERSTITIAL_EXO_PLAYER,
                TextureView.SurfaceTextureListener.class,
                activity,
                3,
                it -> {
                    if (it == null) {
                        return;
                    }
                    getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, it);
                });
    }

    public void onConfigUpdated() {
        // Reloads the interstitial config so that later extractions use the updated web-view
        // metadata.
        initInterstitialDelegate();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Here the ad object itself, not an activity, is the target of the extraction.
        dispatchWebviewEvent(ad, "onAdLoaded");
    }

    public final void initInterstitialDelegate() {
        // The cast assumes that the config manager returns an AdMobInterstitialConfig for
        // ADMOB/INTERSTITIAL; any other type throws ClassCastException.
        this.interstitialDelegate = (AdMobInterstitialConfig) AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
    }
}
