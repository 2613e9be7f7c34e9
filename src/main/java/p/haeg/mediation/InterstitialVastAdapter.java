/*
 * Handles a VAST interstitial for AdSdk.APPLOVIN. Static factories build the feature config and a
 * fallback VAST player before the base constructor runs; the constructor then loads
 * InterstitialAdConfig and passes the loaded ad to handleAdResult, and bindAd wraps it in an
 * InterstitialAdapter3. Showing the ad attaches an AdObjectTracker. When the fullscreen activity
 * appears, the player view is published and a WebView extraction is scheduled. onReleased pushes
 * the adapter details to the VastTracker.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class InterstitialVastAdapter extends BaseBannerAdNetwork {
    public final VastTracker vastTracker;
    public InterstitialAdConfig interstitialConfig;
    public AdObjectTracker objectTracker;

    public InterstitialVastAdapter(AdNetworkParams adNetworkParams) {
        // The config holder is built by a static method because it must exist before super
        // returns, when no instance state is available yet.
        super(adNetworkParams, createAdConfig(adNetworkParams), false);
        vastTracker = new VastTracker(adNetworkParams.getMediatorExtraData().getMediatorSdk());
        // interstitialConfig must be loaded here, since attachPlayerView and onReleased
        // dereference it directly.
        loadInterstitialConfig();
        handleAdResult(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);

    }

    public static AdConfigHolder createAdConfig(AdNetworkParams adNetworkParams) {
        FeaturesParams featuresParams = new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.APPLOVIN,
                getFullscreenActivityNames(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                createVastPlayer(adNetworkParams),
                null
        );

        return new AdConfigHolder(featuresParams);
    }

    /**
     * Builds VAST player parameters with both the default and main coroutine dispatchers, the
     * audio-track reflection id together with its own string form, and PlayerConfigOwner.AD, then
     * wraps them in a PlayerFallbackAdapter.
     */
    public static AdCallback createVastPlayer(AdNetworkParams nativeAdNetworkParams) {

        PlayerParams playerParams = new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                nativeAdNetworkParams.getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                ReflectionId.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD,
                null
        );

        return new PlayerFallbackAdapter(playerParams);
    }

    public static List<String> getFullscreenActivityNames() {
        // Returns a new list on each call, so changes made by one caller do not reach another.
        List<String> fullscreenActivityNames = new ArrayList<>();
        fullscreenActivityNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        fullscreenActivityNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return fullscreenActivityNames;
    }

    @Override
    public void release() {
        super.release();
        releaseObjectTracker();
    }

    @Override
    public void onAdShown(Object adObject) {
        // The tracker is built from a weak reference to the shown object before the base class
        // processes the show.
        createObjectTracker(new WeakReference<>(adObject));
        super.onAdShown(adObject);
    }

    @Override
    public void bindAd(Object adWrapper, MediatorExtraData adExtraData) {
        // requireNonNull throws NullPointerException if the params carry no ad controller, and the
        // controller must be an ObjectHolder or the cast fails.
        this.adAdapter = new InterstitialAdapter3(
                adWrapper,
                getActivityClassNames(),
                adExtraData,
                AdType.INTERSTITIAL_VAST,
                (ObjectHolder) Objects.requireNonNull(getAdNetworkParams().getAdController()),
                getEventDispatcher()
        );
    }

    public final void createObjectTracker(WeakReference<Object> adObjectRef) {
        // Casting the data holder to AdDataExtractor or building the tracker can throw; the
        // exception is only logged, leaving objectTracker at its previous value.
        try {
            this.objectTracker = new AdObjectTracker(
                    getEventDispatcher(),
                    adObjectRef,
                    AdFormat.INTERSTITIAL,
                    ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT,
                    (AdDataExtractor) this.adAdapter.getDataHolder()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    public final void attachPlayerView(Activity activity) {
        if (activity == null) {
            return;
        }
        // The player view package keys come from the VAST player config; when no view is found,
        // the ON_AD_PLAYER_DATA_READY event is skipped.
        View playerView = ViewFinder.findViewByPackageName(activity, interstitialConfig.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }

        // The WebView extraction is scheduled whether or not a player view was found.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW,
                activity,
                interstitialConfig.getWebViewConfig().getVastMD(),
                adBlockController,
                InterstitialVastAdapter.class,
                "onAdDisplayed",
                null
        ));
    }

    @Override
    public void onReleased() {
        vastTracker.update(interstitialConfig.getAdapterDetails(), getNetworkParams().getMediatorExtraData());
    }

    public final void releaseObjectTracker() {
        // Nulling the field makes a second release a no-op.
        if (objectTracker != null) {
            objectTracker.clear();
            objectTracker = null;
        }
    }

    public final void loadInterstitialConfig() {
        Object config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
        interstitialConfig = (InterstitialAdConfig) config;
    }

}
