/*
 * Wraps a Unity interstitial loaded through a mediator so it can be tracked and checked while it
 * shows. The constructor builds the request config, naming both Unity full-screen activity classes
 * and a player fallback, then passes the loaded ad and the data enricher to handleAdResult. On
 * load it looks up Unity's current WebView, attaches it to the ad block controller and sets
 * webViewAttached, or reports the ad as not verified. On display, if no WebView was attached, it
 * schedules extraction from the activity. On close or force close it tells Unity's ShowModule the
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
import com.unity3d.services.core.webview.WebViewApp;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class UnityInterstitialAdapter2 extends BaseBannerAdNetwork {

    /**
     * Built on the default dispatcher; bindDisplay feeds it the raw markup when the ad controller
     * holds JSON content.
     */
    public final BidTagDataEnricher dataQueue;
    // Set once the Unity WebView was obtained when the ad loaded
    public final AtomicBoolean webViewAttached = new AtomicBoolean(false);
    /**
     * Null until bindAd succeeds, which is why onReleased checks it; the same object is also
     * stored as adAdapter.
     */
    public InterstitialImpression impression;

    public UnityInterstitialAdapter2(AdNetworkParams adNetworkParams) {
        // The request is built by a static method because it must exist before the super
        // constructor runs, when no instance fields are set yet.
        super(adNetworkParams, createAdRequest(adNetworkParams), false);
        dataQueue = new BidTagDataEnricher(Dispatchers.getDefault());
        // Runs after dataQueue is assigned, because the enricher is passed in here.
        handleAdResult(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), dataQueue);
    }

    public static AdConfigHolder createAdRequest(AdNetworkParams adNetworkParams) {
        return new AdConfigHolder(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.UNITY,
                        AdUtils2.stringListOf("com.unity3d.services.ads.adunit.AdUnitActivity", "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                        adNetworkParams.getMediatorExtraData().getAdUnitId(),
                        createMediationConfig(adNetworkParams),
                        null));
    }

    public static AdCallback createMediationConfig(AdNetworkParams adNetworkParams) {
        var playerParams = new PlayerParams(
                AdSdk.UNITY,
                AdFormat.INTERSTITIAL,
                AdDataType.MRAID,
                adNetworkParams.getScope(),
                ReflectionId.UNCACHEABLE,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null);
        return new PlayerFallbackAdapter(playerParams);
    }

    @Override
    public Unit onForceCloseExceeded(Long aLong) {
        // Unity is marked complete first, so its show state is closed before the base class
        // handles the exceeded force-close.
        completeUnityShow();
        return super.onForceCloseExceeded(aLong);
    }

    @Override
    public void release() {
        super.release();
        // Cleared after the base release, so a later display sees no attached WebView and
        // schedules extraction again.
        webViewAttached.set(false);
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData mediatorExtraData) {
        try {
            // Unchecked cast: a wrong controller type throws, is logged below, and leaves
            // impression unset.
            var adDataExtractor = (AdDataExtractor<Object>) getAdNetworkParams().getAdController();

            adAdapter = impression = new InterstitialImpression(
                    ad,
                    getActivityClassNames(),
                    mediatorExtraData,
                    adDataExtractor, getEventDispatcher(),
                    getAdNetworkParams().getAdFlag());

            bindDisplay(adDataExtractor);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void bindDisplay(AdDataExtractor<Object> adDataExtractor) {
        try {
            // Only JSON ad content carries markup; any other controller leaves the enricher's tag
            // unset.
            if (adDataExtractor != null && adDataExtractor instanceof JsonAdContent) {
                var jsonAdContent = (JsonAdContent) adDataExtractor;
                dataQueue.setRawTag(jsonAdContent.getMarkupContent());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            // Extraction from the activity is needed only when onAdLoaded could not get Unity's
            // WebView.
            if (!webViewAttached.get()) {
                registerDisplayListener(activity);
            }
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        }
    }

    public final void registerDisplayListener(Activity activity) {
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.UNCACHEABLE,
                activity,
                0, adBlockController, UnityInterstitialAdapter2.class, "onAdDisplayed", null));
    }

    @Override
    public void onReleased() {
        if (impression != null) {
            impression.onAdReleased();
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        try {
            android.webkit.WebView webView = null;
            // Checks the class first, so WebViewApp is not touched when it is absent.
            if (AdUtils.isClassAvailable("com.unity3d.services.core.webview.WebViewApp")) {
                var appWebView = WebViewApp.getCurrentApp();
                if (appWebView != null) {
                    var componentWebView = appWebView.getWebView();
                    if (componentWebView == null) {
                        // No WebView exists to inspect, so the ad is reported as not verified,
                        // with the display-time reason.
                        reportValidation();
                    } else {
                        webViewAttached.set(true);
                    }
                    webView = componentWebView;
                } else {
                    reportValidation();
                }
            } else {
                reportValidation();
            }
            // Reached on every path, including with a null WebView when the lookup failed.
            adBlockController.attachView(webView);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    @Override
    public void onAdClosed() {
        completeUnityShow();
        super.onAdClosed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing if the params or events bridge is null; otherwise sends the loaded ad, its ad
     * unit id and the publisher events with the display-time reason.
     */
    public final void reportValidation() {
        var adNetwork = getAdNetworkParams();
        if (adNetwork != null) {
            var eventsBridge = adNetwork.getEventsBridge();
            if (eventsBridge != null) {
                eventsBridge.onAdNotVerified(
                        adNetwork.getLoadedAd(),
                        AdFormat.INTERSTITIAL,
                        AdSdk.UNITY,
                        adNetwork.getMediatorExtraData().getAdUnitId(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        adNetwork.getPublisherEvents());
            }
        }
    }

    public final void completeUnityShow() {
        // The class check keeps ShowModule from being touched when it is absent; completion is
        // keyed by the network unit id, not the ad unit id.
        if (AdUtils.isClassAvailable("com.unity3d.services.ads.operation.show.ShowModule")) {
            ShowModule.getInstance().onUnityAdsShowComplete(
                    getAdNetworkParams().getMediatorExtraData().getNetworkUnitId(),
                    UnityAds.UnityAdsShowCompletionState.COMPLETED);
        }
    }

}
