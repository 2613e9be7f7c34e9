package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

/**
 * Handles AppLovin rewarded ads.
 *
 * Responsibilities:
 * - Loads the rewarded player configuration
 * - Tracks the displayed and loaded ad objects
 * - Extracts the displayed WebView and player view and reports them
 * - Reports load events to the direct mediation listener
 */
public class RewardedAdPresenter extends BaseBannerAdNetwork {

    /** Runs the jobs of the ad handler.*/
    public final ClickUrlEnricher asyncRunner = new ClickUrlEnricher(true, Dispatchers.getDefault());

    /** Configuration settings specific to rewarded ads.*/
    public RewardedConfig3 playerConfig;

    /** Weak reference to the displayed ad object to prevent memory leaks.*/
    public WeakReference<Object> adRef;

    /** Tracker for monitoring ad object lifecycle */
    public AdObjectTracker objectTracker;

    /** Reference to the ad object that has been loaded.*/
    public WeakReference<Object> loadedAdRef;

    /** Helper for processing the player view configuration */
    public final VastTracker viewHelper;

    /**
     * Constructor for initializing the wrapper with ad network parameters.
     * Initializes the view helper, loads the player configuration and initializes the base network.
     *
     * @param adNetworkParams Parameters required for initializing the ad network.
     */
    public RewardedAdPresenter(AdNetworkParams adNetworkParams) {
        // createAdSpec is static because it runs inside the super call, before any field of this
        // class exists.
        super(adNetworkParams, createAdSpec(adNetworkParams), false);
        viewHelper = new VastTracker(adNetworkParams.getMediatorExtraData().getMediatorSdk());
        // playerConfig is read by notifyPlayerViewReady, trackDisplayedWebView and
        // processViewHierarchy, so it is loaded here, ahead of initialize.
        loadPlayerConfig();
        handleAdResult(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), asyncRunner);
    }

    /**
     * Creates player parameters for the rewarded MRAID player.
     *
     * @param adNetworkParams The parameters of the ad network.
     * @param reflectionId    The reflection ID for tracking the player instance.
     * @return The created PlayerParams instance.
     */
    public static PlayerParams createPlayerParams(AdNetworkParams adNetworkParams, ReflectionId reflectionId) {
        return new PlayerParams(AdSdk.APPLOVIN, AdFormat.REWARDED, AdDataType.MRAID, adNetworkParams.getScope(), reflectionId, Dispatchers.getDefault(), Dispatchers.getMain(), reflectionId.toString(), PlayerConfigOwner.AD, null);
    }

    /**
     * Creates the ad specification for the rewarded ad.
     *
     * @param adNetworkParams The parameters of the ad network.
     * @return The created AdAdapterWrapper instance.
     */
    public static AdConfigHolder createAdSpec(AdNetworkParams adNetworkParams) {
        return new AdConfigHolder(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.APPLOVIN, getDisplayActivityClassNames(), AdFormat.REWARDED, adNetworkParams.getMediatorExtraData().getMediatorSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(), createPlayer(adNetworkParams), null));
    }

    /**
     * Creates the ad player tracker.
     * - If the version check passes, it uses an audio track player.
     * - Otherwise, it falls back to a media player.
     *
     * @param adNetworkParams The parameters of the ad network.
     * @return An instance of AdCallback for handling ad playback.
     */
    public static AdCallback createPlayer(AdNetworkParams adNetworkParams) {
        // The AppLovin version picks the tracker. Each tracker gets its own ReflectionId, so the
        // two paths are kept apart.
        if (MaxAdHelper.INSTANCE.isVersionSupported(AppLovinNetworkInfo.Companion.getAppLovinVersion())) {
            return new PlayerFallbackAdapter(createPlayerParams(adNetworkParams, ReflectionId.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK));
        }
        return new MediaPlayerHolder(createPlayerParams(adNetworkParams, ReflectionId.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    /**
     * Retrieves a list of activity class names used to show the rewarded ad.
     *
     * @return A list of activity class paths.
     */
    public static List<String> getDisplayActivityClassNames() {
        // A new mutable list is built on every call, so callers may change it without affecting
        // others.
        List<String> activities = new ArrayList<>();
        activities.add("com.applovin.adview.AppLovinFullscreenActivity");
        activities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        activities.add("com.applovin.sdk.AppLovinWebViewActivity");
        return activities;
    }

    @Override
    public void release() {
        // The base class is released first. Then the object tracker is stopped and both weak
        // references are cleared and set to null.
        super.release();
        stopObjectTracking();
        if (adRef != null) {
            adRef.clear();
            adRef = null;
        }
        if (loadedAdRef != null) {
            loadedAdRef.clear();
            loadedAdRef = null;
        }
    }

    @Override
    public void onAdShown(Object ad) {
        // The displayed object is stored weakly, for later WebView extraction in
        // notifyPlayerViewReady.
        this.adRef = new WeakReference<>(ad);
        // Tracking follows the object seen in onAdLoaded, not the displayed one. loadedAdRef is
        // still null if no load was seen.
        startObjectTracking(loadedAdRef);
        super.onAdShown(ad);
    }

    /**
     * Starts tracking the rewarded ad object for further event handling.
     *
     * @param adRef A weak reference to the ad object.
     */
    public final void startObjectTracking(WeakReference<Object> adRef) {
        // Any exception while building the tracker, including the cast of the extractor, is only
        // logged. objectTracker then keeps its previous value.
        try {
            this.objectTracker = new AdObjectTracker(
                    getEventDispatcher(), adRef, AdFormat.REWARDED, ReflectionId.APPLOVIN_REWARDED_OBJECT, (AdDataExtractor) adAdapter.getDataHolder());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData adListener) {
        AdDataHolder adRevenueData = getAdNetworkParams().getAdController();
        // Without an ad data holder no handler is created, and adAdapter keeps its previous value.
        if (adRevenueData == null) {
            return;
        }
        InterstitialAdapter3 handler = new InterstitialAdapter3(ad, getActivityClassNames(), adListener, AdType.REWARDED_AD_MRAID, (ObjectHolder) adRevenueData, getEventDispatcher());
        this.adAdapter = handler;
    }

    /**
     * Stops tracking the rewarded ad object, releasing resources.
     */
    public final void stopObjectTracking() {
        if (objectTracker != null) {
            objectTracker.clear();
            objectTracker = null;
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The base class handles the activity first. Player view lookup and WebView extraction
        // follow.
        notifyPlayerViewReady(activity);
    }

    /**
     * Reports the player view of the displayed activity and extracts the
     * WebViews of the activity and of the displayed ad object.
     *
     * @param activity The current activity displaying the ad.
     */
    public final void notifyPlayerViewReady(Activity activity) {
        // The activity is searched for a WebView first. Then comes the player view, then the
        // displayed ad object.
        trackDisplayedWebView(activity);
        // The player view is matched by the package keys of the MRAID player config.
        View playerView = ViewFinder.findViewByPackageName(activity, playerConfig.getPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
        // The displayed ad may never have been set or may already be collected. Either way only
        // the activity is searched.
        if (adRef != null) {
            Object ad = adRef.get();
            if (ad != null) {
                trackDisplayedWebView(ad);
            }
        }
    }

    public void refreshConfig() {
        // Only playerConfig is replaced. viewHelper keeps the SDK type it was built with.
        loadPlayerConfig();
    }

    /**
     * Loads the player configuration specific to rewarded ads.
     */
    public final void loadPlayerConfig() {
        // The cast assumes the adapter registered for AppLovin rewarded is a RewardedConfig3. Any
        // other type throws ClassCastException.
        playerConfig = (RewardedConfig3) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    /**
     * Submits a WebView extraction request for the given object.
     *
     * @param ad The object containing the WebView.
     */
    public final void trackDisplayedWebView(Object ad) {
        // The class and the "onAdDisplayed" name are passed along with the object. A found WebView
        // is forwarded to webViewCallback.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(getAdNetworkParams().getScope(), ReflectionId.APPLOVIN_REWARDED_WEBVIEW, ad, playerConfig.getWebViewConfig().getActualMd(adAdapter.getMediatorSdk(), AdFormat.REWARDED), adBlockController, RewardedAdPresenter.class, "onAdDisplayed", null));
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The loaded object is stored before anything else, so onAdDisplayed can start tracking it
        // later.
        loadedAdRef = new WeakReference<>(ad);
        super.onAdLoaded(ad);
        adAdapter.onAdLoaded(ad);
        // Verification of this format happens on display. At load time the direct mediation
        // listener only learns the ad is not yet verified.
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().onAdNotVerified(getAdNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), AdFormat.REWARDED, AdSdk.APPLOVIN, getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEvents());
        }
    }

    @Override
    public void onReleased() {
        viewHelper.update(playerConfig.getRmDetails(), getAdNetworkParams().getMediatorExtraData());
    }
}
