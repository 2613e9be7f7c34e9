/*
 * Wraps a loaded Unity rewarded ad. Construction builds a feature config that names Unity's two
 * full-screen activities and an MRAID player fallback, loads the rewarded config, and hands the
 * loaded ad to handleAdResult along with htmlDispatcher. bindAd takes the ad controller as an
 * AdDataExtractor, feeds its markup to htmlDispatcher when it is JsonAdContent, and builds an
 * InterstitialImpression adapter. When the activity is displayed, the wrapper publishes it as
 * player data and schedules a web-view extraction. On load it reports the ad as not verified, with
 * a reason of validated on display. On close or forced close it tells Unity's ShowModule that the
 * show completed.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.operation.show.ShowModule;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class UnityRewardedAdWrapper extends BaseBannerAdNetwork {

    /**
     * Receives the raw markup tag in bindHtmlData and is passed to handleAdResult.
     */
    public final BidTagDataEnricher htmlDispatcher = new BidTagDataEnricher(Dispatchers.getDefault());

    public UnityRewardedConfig rewardedDelegate;

    public UnityRewardedAdWrapper(AdNetworkParams params) {
        // buildAdUnit is static so that it can be evaluated inside the super(...) call, before the
        // instance exists.
        super(params, buildAdUnit(params), false);
        initRewardedDelegate();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), htmlDispatcher);
    }

    public static AdConfigHolder buildAdUnit(AdNetworkParams params) {
        return new AdConfigHolder(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.UNITY,
                        AdUtils2.stringListOf(
                                "com.unity3d.services.ads.adunit.AdUnitActivity",
                                "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                        ),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getMediatorSdk(),
                        params.getMediatorExtraData().getAdUnitId(),
                        buildPlayer(params),
                        null
                )

        );
    }

    public static AdCallback buildPlayer(AdNetworkParams params) {
        // The player fallback uses ReflectionId.UNCACHEABLE and a null id string.
        return new PlayerFallbackAdapter(
                new PlayerParams(
                        AdSdk.UNITY,
                        AdFormat.REWARDED,
                        AdDataType.MRAID,
                        params.getScope(),
                        ReflectionId.UNCACHEABLE,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        null,
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    @Override
    public Unit onForceCloseExceeded(Long o) {
        // Unity is told the show completed before the base class handles the forced close.
        notifyUnityShowComplete();
        return super.onForceCloseExceeded(o);
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData mediatorExtraData) {
        AdDataExtractor expectedHtml;
        try {
            // If the controller is not an AdDataExtractor, the cast throws. The error is logged,
            // no adapter is built, and adAdapter keeps its earlier value.
            expectedHtml = (AdDataExtractor) getAdNetworkParams().getAdController();
            bindHtmlData(expectedHtml);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return;
        }
        adAdapter = new InterstitialImpression(loadedAd, getActivityClassNames(), mediatorExtraData, expectedHtml, getEventDispatcher(), getAdNetworkParams().getAdFlag());
    }

    public final void bindHtmlData(AdDataExtractor htmlBidData) {
        try {
            // Other extractor types leave the tag unset. Failures are logged and swallowed, so
            // bindAd still builds the adapter.
            if (htmlBidData instanceof JsonAdContent) {
                JsonAdContent htmlData = (JsonAdContent) htmlBidData;
                htmlDispatcher.setRawTag(htmlData.getMarkupContent());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity == null) {
            return;
        }
        // Here the activity itself is published as player data.
        getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        notifyDisplayed(activity);
    }

    public final void notifyDisplayed(Activity activity) {
        // Reads both rewardedDelegate and adAdapter, so both must be set before any activity is
        // displayed.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                        getAdNetworkParams().getScope(),
                        ReflectionId.UNITY_REWARDED_WEBVIEW,
                        activity,
                        rewardedDelegate.getWvConfig().getActualMd(adAdapter.getMediatorSdk(), AdFormat.REWARDED),
                        adBlockController,
                        UnityRewardedAdWrapper.class,
                        "onAdDisplayed",
                        null
                )
        );
    }


    public void onConfigUpdated() {
        // Reloads rewardedDelegate so that later extractions use the updated web-view metadata.
        initRewardedDelegate();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        if (getAdNetworkParams().getEventsBridge() != null) {
            // This report is made on every load while an events bridge exists, with
            // AD_VALIDATED_ON_DISPLAY as the reason.
            getAdNetworkParams().getEventsBridge().onAdNotVerified(getAdNetworkParams().getMediatorExtraData().getAdObject(), AdFormat.REWARDED, AdSdk.UNITY, getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEvents());
        }
    }

    @Override
    public void onAdClosed() {
        // Unity is notified before the base class handles the close.
        notifyUnityShowComplete();
        super.onAdClosed();
    }

    public final void notifyUnityShowComplete() {
        // The class check means ShowModule is referenced only when Unity's class is on the
        // classpath. The state reported is always COMPLETED, however the ad ended.
        if (AdUtils.isClassAvailable("com.unity3d.services.ads.operation.show.ShowModule")) {
            ShowModule.getInstance().onUnityAdsShowComplete(
                    getAdNetworkParams().getMediatorExtraData().getNetworkUnitId(),
                    UnityAds.UnityAdsShowCompletionState.COMPLETED
            );
        }
    }

    public final void initRewardedDelegate() {
        this.rewardedDelegate = (UnityRewardedConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED);
    }

}
