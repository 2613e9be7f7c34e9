/*
 * Tracks an AdMob rewarded ad on top of the banner base class. The static createCore builds the
 * feature setup before the instance exists: the AdMob ad activity class name, the rewarded format,
 * the mediator SDK and ad unit id, and a player fallback for the audio track. The constructor then
 * loads the rewarded configuration into webAd and passes the loaded ad to handleAdResult. On load,
 * loadWebView schedules a web view extraction whose callback, onWebViewReady, either attaches the
 * view to adBlockController or reports the ad as not verified. When the ad activity is displayed,
 * a second extraction runs without a callback and an AdPlayerHolder is attached to that activity;
 * release frees the holder before the base release.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Dispatchers;

public class AdMobRewardedAd extends BaseBannerAdNetwork {

    /**
     * Rewarded configuration set by initAd; it supplies the web view and player settings, and
     * refresh replaces it.
     */
    public AdMobRewardedConfig webAd;
    public AdPlayerHolder webViewHolder;

    public AdMobRewardedAd(AdNetworkParams params) {
        // createCore is static because the super constructor needs its result, and no instance
        // method can run before super returns.
        super(params, createCore(params), false);
        initAd();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public static AdCallback createPlayerFormat(AdNetworkParams params) {
        // The player fallback for the rewarded audio track uses the default dispatcher and the
        // main dispatcher, with the reflection id passed both as an enum and as its string.
        return new PlayerFallbackAdapter(
                new PlayerParams(
                        AdSdk.ADMOB,
                        AdFormat.REWARDED,
                        AdDataType.UNKNOWN,
                        params.getScope(),
                        ReflectionId.ADMOB_REWARDED_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        ReflectionId.ADMOB_REWARDED_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    public static AdConfigHolder createCore(AdNetworkParams params) {
        return new AdConfigHolder(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.ADMOB,
                        AdUtils2.wrapInList("com.google.android.gms.ads.AdActivity"),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getMediatorSdk(),
                        params.getMediatorExtraData().getAdUnitId(),
                        createPlayerFormat(params),
                        null)
        );
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData ad) {
        try {
            // The ad controller is cast to AdDataExtractor. Any failure, including a failed cast,
            // is logged and leaves adAdapter as it was.
            adAdapter = new AdMobBannerAdapter(loadedAd, getActivityClassNames(), getEventDispatcher(), adFormat, ad, (AdDataExtractor) getAdNetworkParams().getAdController());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void refresh() {
        initAd();
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        try {
            super.onAdActivityDisplayed(activity);

            // With no callback, loadWebView hands adBlockController to the extraction request
            // instead of a web view callback.
            loadWebView(activity, "onAdDisplayed", null);

            // attachPlayer does nothing while webAd is null.
            attachPlayer(activity);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void attachPlayer(Activity activity) {
        if (webAd != null) {
            // A new holder is built on each display from the MRAID player configuration.
            webViewHolder = new AdPlayerHolder(webAd.getPlayerConfig(AdDataType.MRAID), getEventDispatcher(), getAdNetworkParams().getScope());
            webViewHolder.attach(activity);
        }
    }

    @Override
    public void release() {
        // The holder is released before the base class releases its own state, and it is nulled so
        // a second release skips it.
        if (webViewHolder != null) {
            webViewHolder.release();
            webViewHolder = null;
        }

        super.release();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // On load the callback form is used, so the extracted web view reaches onWebViewReady
        // instead of going straight to adBlockController.
        loadWebView(ad, "onAdLoaded", this::onWebViewReady);
    }

    public final void loadWebView(Object ad, String orgMethod, Function1<WebView, Unit> callback) {
        // The extraction config is read from webAd for the current mediator SDK and the rewarded
        // format, so webAd must already be set. orgMethod names the event that triggered the
        // request.
        getCloseTracker().scheduleExtraction(
                new WebViewExtractionRequest(
                        getAdNetworkParams().getScope(),
                        ReflectionId.ADMOB_REWARDED_WEBVIEW,
                        ad,
                        webAd.getWebViewConfig().getActualMd(getAdNetworkParams().getMediatorExtraData().getMediatorSdk(), AdFormat.REWARDED),
                        callback == null ? adBlockController : null,
                        AdMobRewardedAd.class,
                        orgMethod,
                        callback
                )
        );
    }

    public final Unit onWebViewReady(WebView webView) {
        // A null web view is reported as not verified, with the AD_VALIDATED_ON_DISPLAY reason.
        if (webView == null) {
            notifyNotVerified();
        } else {
            if (adBlockController != null) {
                adBlockController.attachView(webView);
            }
        }
        // Returns Unit so the method reference fits the Function1<WebView, Unit> callback type.
        return Unit.INSTANCE;
    }

    public final void notifyNotVerified() {
        final AdNetworkParams adInfo = getAdNetworkParams();
        // If the params, the events bridge or the extra data is missing, nothing is reported.
        if (adInfo != null) {
            AdConfig2 bridge = adInfo.getEventsBridge();
            MediatorExtraData mediatorExtraData = adInfo.getMediatorExtraData();
            if (bridge != null && mediatorExtraData != null) {
                bridge.onAdNotVerified(
                        mediatorExtraData.getAdObjectIfAlive(),
                        mediatorExtraData.getAdFormat(),
                        AdSdk.ADMOB,
                        mediatorExtraData.getAdUnitId(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        adInfo.getPublisherEvents()
                );
            }
        }
    }

    public final void initAd() {
        // A configuration of another type would throw ClassCastException here.
        webAd = (AdMobRewardedConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }
}
