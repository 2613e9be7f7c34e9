/*
 * Tracks an AppLovin rewarded ad whose data is read as JSON. The static builders run during the
 * super call: they choose a player adapter by the detected AppLovin version and list the two
 * AppLovin fullscreen activities to watch. The constructor then creates the VAST tracker, loads
 * the rewarded config and passes the loaded ad to onAdRendered. extractAdData keeps a weak
 * reference to the ad, and onAdShown uses it to build the ad object tracker. When the ad activity
 * appears, a web view extraction is scheduled and any matching player view is published. release
 * drops the tracker and the reference.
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

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class AppLovinRewardedAdapter extends AdNetworkAdapter2 {

    /**
     * VAST tracker for the mediator SDK; onReleased updates it with the rewarded config's rm
     * details.
     */
    public final VastTracker playerConfig;
    public RewardedConfig3 rewardedInfo;
    public AdObjectTracker playerHolder;
    /**
     * Set by extractAdData so this adapter does not keep the ad object alive; release clears it
     * and sets it to null.
     */
    public WeakReference<Object> adRef;

    public AppLovinRewardedAdapter(AdNetworkParams networkParams) {
        super(networkParams, buildAdInfo(networkParams), false);
        playerConfig = new VastTracker(networkParams.getMediatorExtraData().getMediatorSdk());
        initRewardedInfo();
        onAdRendered(networkParams.getLoadedAd(), networkParams.getMediatorExtraData(), null);
    }

    public static AdCallback buildAdapter(AdNetworkParams params) {
        // Supported versions get a PlayerFallbackAdapter using APPLOVIN_REWARDED_JSON_AUDIO_TRACK;
        // other versions get a MediaPlayerHolder using APPLOVIN_REWARDED_JSON_MEDIA_PLAYER. A new
        // one is built for each adapter.
        return MaxAdHelper.INSTANCE.isVersionSupported(AppLovinNetworkInfo.Companion.getAppLovinVersion())
                ? new PlayerFallbackAdapter(buildPlayerInfo(params, ReflectionId.APPLOVIN_REWARDED_JSON_AUDIO_TRACK))
                : new MediaPlayerHolder(buildPlayerInfo(params, ReflectionId.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
    }

    public static PlayerParams buildPlayerInfo(AdNetworkParams params, ReflectionId playerStartMethod) {
        // The reflection id also serves as the name string through toString. The default
        // dispatcher is passed before the main one, and the player config is owned by the ad.
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.JSON,
                params.getScope(),
                playerStartMethod,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                playerStartMethod.toString(),
                PlayerConfigOwner.AD,
                null);
    }

    @Override
    public void release() {
        // The base class is released first, then the tracker and the ad reference. A second call
        // finds both null and only repeats the base release.
        super.release();
        releasePlayer();
        if (adRef != null) {
            adRef.clear();
            adRef = null;
        }
    }

    @Override
    public void onAdShown(Object adObject) {
        // The tracker is built before the base class is notified, from whatever adRef holds at
        // that moment. That is null if extractAdData has not run yet.
        createPlayerHolder(adRef);
        super.onAdShown(adObject);
    }

    @Override
    public void bindAd(Object adData, MediatorExtraData extraData) {
        AdDataHolder htmlContent = getAdNetworkParams().getAdController();
        // Without an ad controller no wrapper is built and adWrapper keeps its previous value. The
        // controller is cast to ObjectHolder, so any other holder type throws ClassCastException.
        if (htmlContent == null) return;
        adWrapper = new InterstitialAdapter3(adData,
                getActivityClassNames(),
                extraData,
                AdType.REWARDED_AD_JSON,
                (ObjectHolder) htmlContent,
                getEventDispatcher());
    }

    public static List<String> getPlayerPackageNames() {
        // Builds a new list on each call, so callers can modify it without affecting later calls.
        ArrayList<String> pckNames = new ArrayList<>();
        pckNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        pckNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return pckNames;
    }

    public static AdConfigHolder buildAdInfo(AdNetworkParams params) {
        return new AdConfigHolder(new FeaturesParams
                (params.getEventBus(),
                        params.getScope(),
                        AdSdk.APPLOVIN,
                        getPlayerPackageNames(),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getMediatorSdk(),
                        params.getMediatorExtraData().getAdUnitId(),
                        buildAdapter(params),
                        null
                ));
    }

    @Override
    public void onReleased() {
        // The VAST tracker is updated only when both the rewarded config and its rm details exist;
        // otherwise nothing happens.
        if (rewardedInfo != null && rewardedInfo.getRmDetails() != null) {
            playerConfig.update(rewardedInfo.getRmDetails(), getAdNetworkParams().getMediatorExtraData());
        }
    }

    @Override
    public Object extractAdData(Object adObject, String adFormat) {
        adRef = new WeakReference<>(adObject);
        return adObject;
    }

    /**
     * Uses the reference it is given rather than the field; onAdShown passes adRef.
     */
    public final void createPlayerHolder(WeakReference<Object> adRef) {
        try {
            // Any failure here is logged and playerHolder keeps its previous value. Examples are
            // adWrapper not yet set or a data holder that is not an AdDataExtractor.
            playerHolder = new AdObjectTracker(getEventDispatcher(), adRef, AdFormat.REWARDED, ReflectionId.APPLOVIN_REWARDED_OBJECT, (AdDataExtractor) adWrapper.getDataHolder());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        showPlayerView(activity);
    }

    public final void showPlayerView(Activity activity) {
        // The web view extraction is scheduled before the player view lookup, whether or not a
        // player view is found.
        sendDisplayEvent(activity);
        // Needs rewardedInfo and its JSON player config to be non-null. The activity's views are
        // searched for one that matches any configured package key.
        List<String> keys = rewardedInfo.getPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys();
        View playerView = ViewFinder.findViewByPackageName(activity, keys.toArray(new String[0]));
        // Nothing is published when no view matches.
        if (playerView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    @Override
    public JSONObject toJson(Object adObject) {
        // adWrapper must already be set. A missing holder or missing data gives null; otherwise
        // the data is cast to JSONObject.
        AdDataHolder json = adWrapper.getDataHolder();
        if (json == null) return null;
        Object data = json.getData();
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    @Override
    public Object transformAd(Object adObject) {
        // This adapter always returns null here.
        return null;
    }

    public final void sendDisplayEvent(Object activity) {
        // The request carries the JSON web view md from the config, the verification session and
        // the label onAdDisplayed; the last argument is null.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.APPLOVIN_REWARDED_JSON_WEBVIEW,
                activity,
                rewardedInfo.getWebViewConfig().getJsonMD().intValue(),
                verificationSession,
                AppLovinRewardedAdapter.class, "onAdDisplayed",
                null
        ));
    }

    public final void releasePlayer() {
        if (playerHolder != null) {
            playerHolder.clear();
            playerHolder = null;
        }
    }

    public final void initRewardedInfo() {
        // The config registered for AppLovin rewarded ads is cast, so a config of any other type
        // throws ClassCastException.
        rewardedInfo = (RewardedConfig3) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }
}
