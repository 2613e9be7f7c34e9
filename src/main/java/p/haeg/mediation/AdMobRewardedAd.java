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

/**
 * Rewarded AdMob ad whose HTML content is checked through an extracted WebView and an attached
 * player.
 */
public class AdMobRewardedAd extends BaseBannerAdNetwork {

    public AdMobRewardedConfig webAd;
    public AdPlayerHolder webViewHolder;

    public AdMobRewardedAd(AdNetworkParams params) {
        // createCore runs before initAd, so the config is not yet loaded while the core is built.
        super(params, createCore(params), false);
        initAd();
        setAdData(params.getLoadedAd(), params.getMediatorExtraData(), AdType.REWARDED_AD_HTML, null);
    }

    public static AdCallback createPlayerFormat(AdNetworkParams params) {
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

    public static AdAdapterWrapper createCore(AdNetworkParams params) {
        return new AdAdapterWrapper(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.ADMOB,
                        ListUtils.wrapInList("com.google.android.gms.ads.AdActivity"),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getMediationType(),
                        params.getMediatorExtraData().getMediatorSdk(),
                        createPlayerFormat(params),
                        null)
        );
    }

    @Override
    public void createAdapter(Object loadedAd, MediatorExtraData ad) {
        try {
            adAdapter = new AdMobBannerAdapter(loadedAd, getAdListener(), getInAppBidding(), eventHandler, ad, (AdDataExtractor) getAdapterWrapper().getDataExtractor());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The config is reloaded before the adapter refresh so both use the current configuration.
     */
    @Override
    public void refresh() {
        initAd();
        adAdapter.refresh();
    }

    @Override
    public void onAdDisplayed(Activity activity) {
        try {
            super.onAdDisplayed(activity);

            // Extraction on display passes no callback, so the existing webViewHandler receives
            // the result.
            loadWebView(activity, "onAdDisplayed", null);

            attachPlayer(activity);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void attachPlayer(Activity activity) {
        if (webAd != null) {
            webViewHolder = new AdPlayerHolder(webAd.getPlayerConfig(), webAd.getPlayerReflection(), getAdapterWrapper().getEventBus(), getAdapterWrapper().getCoroutineScope());
            // No player is attached when no rewarded config was found.
            webViewHolder.attach(activity);
        }
    }

    @Override
    public void release() {
        // The player is released before the base release, and it is nulled so a second release
        // does nothing.
        if (webViewHolder != null) {
            webViewHolder.release();
            webViewHolder = null;
        }

        super.release();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        loadWebView(ad, "onAdLoaded", this::onWebViewReady);
    }

    /**
     * Exactly one receiver gets the WebView: the callback when one is given, otherwise
     * webViewHandler. webAd must be non-null, or building the request throws.
     */
    public final void loadWebView(Object ad, String orgMethod, Function1<WebView, Unit> callback) {
        getWebViewExtractor().submit(
                new WebViewExtractionRequest(
                        getAdNetworkParams().getScope(),
                        ReflectionId.ADMOB_REWARDED_WEBVIEW,
                        ad,
                        webAd.getAdConfig().getActualMd(getAdNetworkParams().getMediatorExtraData().getMediatorSdk(), AdFormat.REWARDED),
                        callback == null ? webViewHandler : null,
                        AdMobRewardedAd.class,
                        orgMethod,
                        callback
                )
        );
    }

    public final Unit onWebViewReady(WebView webView) {
        // No WebView means the ad could not be checked, so it is reported as not verified on
        // display.
        if (webView == null) {
            notifyNotVerified();
        } else {
            if (webViewHandler != null) {
                webViewHandler.attachView(webView);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Reports nothing when the params, the bridge or the mediator data are missing.
     */
    public final void notifyNotVerified() {
        final AdNetworkParams adInfo = getAdNetworkParams();
        if (adInfo != null) {
            EventsBridge bridge = adInfo.getEventsBridge();
            MediatorExtraData mediatorExtraData = adInfo.getMediatorExtraData();
            if (bridge != null && mediatorExtraData != null) {
                bridge.reportAdNotVerified(
                        mediatorExtraData.getAdSdk(),
                        mediatorExtraData.getAdFormat(),
                        mediatorExtraData.getAdUnitId(),
                        mediatorExtraData.getMediatorSdk(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        adInfo.getPublisherEvents()
                );
            }
        }
    }

    public final void initAd() {
        webAd = (AdMobRewardedConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }
}
