/*
 * Follows a Chartboost rewarded ad. Static helpers build the AdConfigHolder for the base
 * constructor from two Chartboost activity names and an ExoPlayerVolumeAdapter bound to the
 * rewarded media player. The constructor then loads RewardedAdConfig and renders the loaded ad.
 * bindAd wraps the ad in a VastAdInstance that uses the network controller as its data extractor,
 * and toJson reads data back from that wrapper. Web-view extraction is queued on the close tracker
 * in onAdLoaded and transformAd, and a SurfaceView found in the ad activity is published as player
 * data.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostRewardedAdapter extends AdNetworkAdapter2 {

    public RewardedAdConfig rewardedConfig;

    public ChartboostRewardedAdapter(AdNetworkParams params) {
        super(
                params,
                createAdapterWrapper(params),
                false
        );
        // rewardedConfig must be set before any sendWebViewEvent call, which dereferences it
        // without a null check.
        loadConfig();
        onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    /**
     * Static because it is evaluated inside the super(...) call, before the instance exists.
     */
    public static AdConfigHolder createAdapterWrapper(AdNetworkParams params) {
        return new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.CHARTBOOST,
                AdUtils2.stringListOf(
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"),
                AdFormat.REWARDED,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                createPlayerAdapter(params),
                null
        ));
    }

    public static AdCallback createPlayerAdapter(AdNetworkParams params) {
        return new ExoPlayerVolumeAdapter(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                AdDataType.JSON,
                params.getScope(),
                ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        ));
    }

    @Override
    public Object extractAdData(Object ad, String impId) {
        // Both arguments are ignored; the controller's data is returned, or null when there is no
        // controller.
        AdDataHolder dataHolder = getNetworkParams().getAdController();
        if (dataHolder != null) {
            return dataHolder.getData();
        }
        return null;
    }

    @Override
    public void bindAd(Object object, MediatorExtraData mediatorExtraData) {
        // A failure, such as a controller that is not an AdDataExtractor, is only logged, and
        // adWrapper keeps its previous value.
        try {
            this.adWrapper = new VastAdInstance(
                    object,
                    getActivityClassNames(),
                    mediatorExtraData,
                    AdType.REWARDED_AD_JSON,
                    (AdDataExtractor) getNetworkParams().getAdController(),
                    getEventDispatcher()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void sendWebViewEvent(Object ad, String impId) {
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getNetworkParams().getScope(),
                ReflectionId.CHARTBOOST_REWARDED_JSON_WEBVIEW,
                ad,
                rewardedConfig.getJsonDetails().getJsonMD(),
                verificationSession,
                ChartboostRewardedAdapter.class,
                impId,
                null
        ));
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The search uses the class name "android.view.SurfaceView", and nothing is published when
        // no match is found.
        View surface = ViewFinder.findViewByClassName(
                activity,
                new String[]{"android.view.SurfaceView"});
        if (surface != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, surface);
        }
    }

    @Override
    public JSONObject toJson(Object ad) {
        // Data that is not a JSONObject fails the cast; a missing holder or missing data yields
        // null.
        AdDataHolder dataHolder = adWrapper.getDataHolder();
        Object data = dataHolder != null ? dataHolder.getData() : null;
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    @Override
    public Object transformAd(Object ad) {
        // Used only for its side effect of queuing the "onAdDisplayedExcludeData" extraction; the
        // return value is always null.
        sendWebViewEvent(ad, "onAdDisplayedExcludeData");
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base handling runs before the "onAdLoaded" extraction is queued.
        super.onAdLoaded(ad);
        sendWebViewEvent(ad, "onAdLoaded");
    }

    public final void loadConfig() {
        this.rewardedConfig = (RewardedAdConfig) AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}
