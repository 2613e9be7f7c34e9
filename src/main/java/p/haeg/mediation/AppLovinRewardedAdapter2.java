/*
 * Adapts one network's rewarded VAST ads to the shared verification flow, adding a player tracker
 * and WebView extraction. Static helpers build the AdConfigHolder before the superclass
 * constructor runs, and they choose the player callback from an SDK version check. The constructor
 * then loads the rewarded config and processes the ad that is already loaded. onAdLoaded stores a
 * weak reference that onAdShown passes to initPlayer, and onAdActivityDisplayed finds the player
 * view and schedules WebView extraction using rewardedAdLoader settings. release drops the tracker
 * and the reference after the base release.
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

public class AppLovinRewardedAdapter2 extends BaseBannerAdNetwork {

    public final VastTracker measurementHelper;
    public AdObjectTracker playerWrapper;
    public RewardedConfig3 rewardedAdLoader;
    /**
     * Held weakly so that this reference alone does not keep the ad object from being collected.
     */
    public WeakReference<Object> loadedAdRef;

    public AppLovinRewardedAdapter2(AdNetworkParams adNetworkParams) {
        // The config is built by a static method because it is needed as a super argument, before
        // any instance state exists.
        super(adNetworkParams, buildAdRequest(adNetworkParams), false);
        measurementHelper = new VastTracker(adNetworkParams.getMediatorExtraData().getMediatorSdk());
        // Assigns rewardedAdLoader, which attachPlayerView and onReleased later dereference.
        initRewardedPlugin();
        handleAdResult(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }


    public static AdConfigHolder buildAdRequest(AdNetworkParams adNetworkParams) {
        return new AdConfigHolder(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.APPLOVIN, getFullscreenActivities(), AdFormat.REWARDED, adNetworkParams.getMediatorExtraData().getMediatorSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(), createPlayer(adNetworkParams), null));
    }

    public static AdCallback createPlayer(AdNetworkParams adNetworkParams) {
        // Supported versions use the audio-track player id with a fallback adapter. All other
        // versions use the media-player id.
        if (MaxAdHelper.INSTANCE.isVersionSupported(AppLovinNetworkInfo.Companion.getAppLovinVersion())) {
            return new PlayerFallbackAdapter(buildAdParams(adNetworkParams, ReflectionId.APPLOVIN_REWARDED_VAST_AUDIO_TRACK));
        } else {
            return new MediaPlayerHolder((buildAdParams(adNetworkParams, ReflectionId.APPLOVIN_REWARDED_VAST_MEDIA_PLAYER)));
        }
    }

    public static PlayerParams buildAdParams(AdNetworkParams adNetworkParams, ReflectionId playerId) {
        // The default dispatcher handles background work and the main dispatcher handles UI work.
        // The player id's string form also serves as the name.
        return new PlayerParams(AdSdk.APPLOVIN, AdFormat.REWARDED, AdDataType.VAST, adNetworkParams.getScope(),
                playerId, kotlinx.coroutines.Dispatchers.getDefault(), Dispatchers.getMain(), playerId.toString(), PlayerConfigOwner.AD, null);
    }

    @Override
    public void release() {
        super.release();
        releasePlayer();
        // The reference is null if no load was ever seen.
        if (loadedAdRef != null) {
            loadedAdRef.clear();
            loadedAdRef = null;
        }
    }

    /**
     * Builds the player tracker before the base onAdShown, and relies on onAdLoaded having stored loadedAdRef.
     */
    @Override
    public void onAdShown(Object loadedAd) {
        initPlayer(loadedAdRef);
        super.onAdShown(loadedAd);
    }


    @Override
    public void bindAd(Object loadedAd, MediatorExtraData result) {
        // requireNonNull throws when the network params carry no ad controller.
        adAdapter = new InterstitialAdapter3(loadedAd, getActivityClassNames(), result, AdType.REWARDED_AD_VAST, (ObjectHolder) Objects.requireNonNull(getNetworkParams().getAdController()), getEventDispatcher());
    }

    public final void initPlayer(WeakReference<Object> loadedAdRef) {
        // Any failure, including a data holder that is not an AdDataExtractor, is logged and
        // leaves playerWrapper unchanged.
        try {
            // The data holder is cast to AdDataExtractor. A null reference is passed through
            // unchanged when show precedes load.
            playerWrapper = new AdObjectTracker(getEventDispatcher(), loadedAdRef, AdFormat.REWARDED, ReflectionId.APPLOVIN_REWARDED_OBJECT, (AdDataExtractor) adAdapter.getDataHolder());
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);

    }

    /**
     * Activity class names that mark this network's full-screen ad. A new list is built on each
     * call.
     */
    public static List<String> getFullscreenActivities() {
        List<String> activities = new ArrayList<>();
        activities.add("com.applovin.adview.AppLovinFullscreenActivity");
        activities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activities;
    }

    public final void attachPlayerView(Activity activity) {

        if (activity == null) return;

        // Searches the activity for a view matching the VAST player config's package keys. The
        // player-data event is published only if a view is found.
        View rootView = ViewFinder.findViewByPackageName(activity, rewardedAdLoader.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (rootView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, rootView);
        }

        // WebView extraction is scheduled whether or not the player view was found, with the VAST
        // timing value taken from the web-view config.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(getNetworkParams().getScope(), ReflectionId.APPLOVIN_REWARDED_VAST_WEBVIEW, activity, rewardedAdLoader.getWebViewConfig().getVastMD().intValue(), adBlockController, AppLovinRewardedAdapter2.class, "onAdDisplayed", null));
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        // Stored after the base load so that a later onAdShown can build the player tracker from
        // it.
        loadedAdRef = new WeakReference<>(loadedAd);
    }

    @Override
    public void onReleased() {
        // Refreshes the tracker with the rewarded config's details and the current mediator data.
        measurementHelper.update(rewardedAdLoader.getRmDetails(), getNetworkParams().getMediatorExtraData());
    }

    public final void releasePlayer() {
        if (playerWrapper != null) {
            playerWrapper.clear();
            playerWrapper = null;
        }
    }

    public final void initRewardedPlugin() {
        // The cast throws if the registry holds a different config type for this network and
        // format.
        rewardedAdLoader = (RewardedConfig3) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }
}
