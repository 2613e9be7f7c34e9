/*
 * Adapts a Chartboost interstitial, loaded through a mediator, to the SDK's common network
 * adapter. The constructor builds a feature config with two Chartboost activity class names and a
 * player callback. It then fetches the shared VastAdController and passes the loaded ad on. The
 * load and display callbacks each queue a WebView extraction tagged with the event name. The
 * displayed activity is searched for a SurfaceView, which is published as player data, and the
 * ad's JSON is read from the bound wrapper's data holder.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostInterstitialAdapter extends AdNetworkAdapter2 {

    /**
     * Set once by initAdManager. notifyEvent reads its JSON details, so it must be assigned before
     * any load or display event is reported.
     */
    public VastAdController adManager;

    public ChartboostInterstitialAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdConfig(adNetworkParams), false);
        // Runs before the loaded ad is passed on, so adManager is already in place for any event
        // reported after that.
        initAdManager();
        onAdRendered(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdConfigHolder createAdConfig(AdNetworkParams adNetworkParams) {
        return new AdConfigHolder(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                AdUtils2.stringListOf("com.chartboost.sdk.view.CBImpressionActivity",
                        "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                createPlayerCallback(adNetworkParams),
                null)
        );
    }

    public static AdCallback createPlayerCallback(AdNetworkParams adNetworkParams) {
        // The player callback works on JSON ad data and is given the default and main dispatchers.
        // It has no extra key (null) and uses the ad as config owner.
        return new ExoPlayerVolumeAdapter(
                new PlayerParams(
                        AdSdk.CHARTBOOST,
                        AdFormat.INTERSTITIAL,
                        AdDataType.JSON,
                        adNetworkParams.getScope(),
                        ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        null,
                        PlayerConfigOwner.AD,
                        null)
        );
    }

    @Override
    public Object extractAdData(Object ad, String adUnitId) {
        // Both arguments are ignored. The data comes from the controller stored in the network
        // params and is null when none has been set.
        AdDataHolder adDataHolder = getNetworkParams().getAdController();
        if (adDataHolder != null) {
            return adDataHolder.getData();
        }
        return null;
    }

    @Override
    public void onAdShown(Object ad) {
        super.onAdShown(ad);
        notifyEvent(ad, "onAdDisplayed");
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData mediatorExtraData) {
        try {
            // A failure while building the wrapper is only logged, so adWrapper keeps what it held
            // before (null on the first bind). The controller is cast to AdDataExtractor, so any
            // other type also ends in the catch.
            adWrapper = new VastAdInstance(ad, getActivityClassNames(), mediatorExtraData, AdType.INTERSTITIAL_AD_JSON,
                    (AdDataExtractor) getNetworkParams().getAdController(), getEventDispatcher());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void notifyEvent(Object ad, String event) {
        // The request carries the event name ("onAdLoaded" or "onAdDisplayed") and the JSON
        // metadata from adManager. It is scheduled on the close tracker, not run here.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getNetworkParams().getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW,
                ad,
                adManager.getJsonDetails().getJsonMD(),
                verificationSession,
                ChartboostInterstitialAdapter.class,
                event,
                null)
        );
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Only a SurfaceView in the displayed activity counts as the player view. When none is
        // found, no player event is published.
        final View exoView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (exoView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, exoView);
        }
    }

    @Override
    public JSONObject toJson(Object ad) {
        // Returns null when the wrapper has no holder or the holder has no data. Otherwise the
        // data must be a JSONObject, because any other type fails the cast with
        // ClassCastException.
        AdDataHolder adDataHolder = adWrapper.getDataHolder();
        if (adDataHolder == null) {
            return null;
        }
        Object adRawData = adDataHolder.getData();
        if (adRawData == null) {
            return null;
        }
        return (JSONObject) adRawData;
    }

    @Override
    public Object transformAd(Object ad) {
        // No transformation is done, so callers get null for any ad.
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        notifyEvent(ad, "onAdLoaded");
    }

    public final void initAdManager() {
        // Fetched from the shared AdConfigManager by network and format, then cast to
        // VastAdController.
        adManager = (VastAdController) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }
}
