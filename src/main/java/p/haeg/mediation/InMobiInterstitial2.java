package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

import kotlin.Unit;

/**
 * InMobi interstitial handler. It validates the ad web view on load and tracks it on display.
 */
public class InMobiInterstitial2 extends BaseBannerAdNetwork {

    public AdMobInterstitialAdapter adapter;


    public InMobiInterstitial2(AdNetworkParams params) {
        super(params, new FeaturesHandler(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.INMOBI,
                        AdUtils2.wrapInList("com.inmobi.ads.rendering.InMobiAdActivity"),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getMediatorSdk(),
                        params.getMediatorExtraData().getAdUnitId(),
                        null,
                        null
                )
        ), false);

        // The adapter is loaded first, because notifyEvent returns early while it is null.
        loadAdapter();
        handleLoadedAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final Unit onWebViewReady(WebView webView) {
        // The ad is reported as not verified only when no web view was found and a listener is
        // registered. A found web view reports nothing.
        if (webView == null && getAdParams().getVerificationListener() != null) {
            getAdParams().getVerificationListener().onAdNotVerified(getAdParams().getMediatorExtraData().getAdObject(), AdFormat.INTERSTITIAL, AdSdk.INMOBI, getAdParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdParams().getExtraData());
        }
        return Unit.INSTANCE;
    }

    public final void notifyEvent(Object activityRef, String method, WebViewCallback webViewCallback) {
        // Without an ad or activity reference, or without an adapter, nothing is scheduled.
        if (activityRef == null || adapter == null) {
            return;
        }

        getWebViewExtractor().scheduleExtraction(new WebViewExtractionRequest(
                getAdParams().getScope(),
                ReflectionId.INMOBI_INTERSTITIAL_WEBVIEW,
                activityRef,
                adapter.getMdConfig().getActualMd(getAdParams().getMediatorExtraData().getMediatorSdk(), AdFormat.INTERSTITIAL),
                adBlockController,
                InMobiInterstitial2.class,
                method,
                webViewCallback == null ? null : webView -> webViewCallback.onWebView((WebView) webView)
        ));

    }

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(WebView webView);
    }


    @Override
    public void bindAd(Object loadedAd, MediatorExtraData info) {
        renderer = new InMobiInterstitialAdapter(
                loadedAd,
                getAdContext(),
                info,
                adapter,
                getEventDispatcher()
        );

    }


    @Override
    public void onShow(Activity activity) {
        super.onShow(activity);
        notifyEvent(activity, "onAdDisplayed", null);
    }


    @Override
    public void onReset() {
        // Reset only refreshes the adapter from the config registry.
        loadAdapter();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // On load, a missing web view triggers the not-verified report through onWebViewReady.
        notifyEvent(ad, "onAdLoaded", this::onWebViewReady);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this ad's stored load result by its ad key, so destroyed ads leave no entry
        // behind.
        Map<String, Object> map = AdLoadResult2.store.getAdMap();
        if (map != null) {
            map.remove(getAdParams().getMediatorExtraData().getAdKey());
        }
    }

    public final void loadAdapter() {
        adapter = (AdMobInterstitialAdapter) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }
}
