/*
 * Adapts a Fyber rewarded ad, loaded through a mediator, to the SDK's banner-style network
 * adapter. The constructor builds a feature config with four Fyber activity class names and an
 * MRAID player fallback, then fetches the shared FyberAdManager. It stores a FyberAdData in the
 * params and then passes the loaded ad on. bindAd wraps the ad in FyberRewardedAdapter2 using that
 * same FyberAdData. On load, a WebView is looked up inside the ad object by reflection and handed
 * to the ad block controller; on display, the activity itself is published as player data.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

public class FyberRewardedAdapter extends BaseBannerAdNetwork {


    /**
     * Shared by every instance and filled once by the static block. The same list object is passed
     * into each feature config.
     */
    public static final List<String> activityClassNames = new ArrayList<String>();

    static {
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveBaseActivity");
    }

    public FyberAdManager fyberAdManager;

    public FyberRewardedAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdConfig(adNetworkParams), false);
        // Must run before createAdData, which passes fyberAdManager into the FyberAdData it
        // builds.
        initAdManager();
        // The rewarded tracker reads the ad's FyberAdData from the params, so it is set there
        // before the ad is bound.
        adNetworkParams.setAdController(createAdData(adNetworkParams.getMediatorExtraData()));
        handleAdResult(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    private static AdConfigHolder createAdConfig(AdNetworkParams adNetworkParams) {
        return new AdConfigHolder(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.FYBER,
                activityClassNames,
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                createExoPlayerAdapter(adNetworkParams),
                null)
        );
    }

    private static AdCallback createExoPlayerAdapter(AdNetworkParams adNetworkParams) {
        // The player fallback reads MRAID data through the rewarded audio-track reflection id,
        // which is also passed a second time in its string form.
        return new PlayerFallbackAdapter(
                new PlayerParams(
                        AdSdk.FYBER,
                        AdFormat.REWARDED,
                        AdDataType.MRAID,
                        adNetworkParams.getScope(),
                        ReflectionId.FYBER_REWARDED_MRAID_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        ReflectionId.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null)
        );
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData mediatorExtraData) {
        // Reads the FyberAdData the constructor stored in the params. The cast fails if another
        // controller has replaced it there.
        adAdapter = new FyberRewardedAdapter2(ad, getActivityClassNames(), mediatorExtraData,
                (FyberAdData) getAdNetworkParams().getAdController(), getEventDispatcher());
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The whole activity is published as the player data, and only when it is not null.
        if(activity != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        }
    }

    public void destroyAd(){
        // Releases the bound wrapper, so bindAd must have run first.
        adAdapter.release();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        FyberAdData adData = (FyberAdData) getAdNetworkParams().getAdController();
        // The lookup is skipped when there is no FyberAdData or it holds no ad object yet.
        if (adData != null && adData.getAdObject() != null) {
            // The metadata path is chosen by the bound wrapper's mediator SDK and the rewarded
            // format, so bindAd must have run first. A WebView that is found is attached to the ad
            // block controller in the callback.
            ReflectionUtils3.resolve(
                    ReflectionId.FYBER_REWARDED_WEBVIEW,
                    WebView.class,
                    adData.getAdObject(),
                    fyberAdManager.getMdConfig().getActualMd(adAdapter.getMediatorSdk(), AdFormat.REWARDED),
                    view -> adBlockController.attachView(view)
            );
        }
    }

    /**
     * The rewarded ad's data, read with the rewarded reflection ids and the "rewarded" config.
     */
    private FyberAdData createAdData(MediatorExtraData extraData) {
        // The placement id is read from the mediator extras under the key FyberBannerAdapter2
        // gives for this mediator. All the reflection ids are rewarded ones except the shared
        // UNCACHEABLE entry.
        return new FyberAdData(fyberAdManager, extraData.getMediatorSdk(), AdFormat.REWARDED,
                extraData.getExtraOrDefault(FyberBannerAdapter2.getPlacementKey(extraData.getMediatorSdk())),
                new FyberReflectionIds(ReflectionId.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, ReflectionId.FYBER_REWARDED_CID,
                        ReflectionId.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER, ReflectionId.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT, ReflectionId.FYBER_REWARDED_VAST_TAG, ReflectionId.FYBER_REWARDED_VAST_ESCAPED_TAG,
                        ReflectionId.UNCACHEABLE, ReflectionId.FYBER_REWARDED_TNS_RESPONSE));
    }

    public final void initAdManager() {
        // Looked up from the shared AdConfigManager for Fyber rewarded and cast to FyberAdManager.
        fyberAdManager = (FyberAdManager) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }
}
