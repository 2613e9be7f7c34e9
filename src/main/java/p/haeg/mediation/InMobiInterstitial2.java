/*
 * Tracks an InMobi interstitial shown in InMobiAdActivity. The constructor registers that activity
 * with no player fallback, loads the adapter config for InMobi interstitials and then handles the
 * loaded ad. On load and on display it schedules a WebView extraction using the md from the
 * adapter's WebView config. The load path also passes a callback that reports the ad as not
 * verified when no WebView is found. getVerificationStatus always answers WAIT_FOR_DIAGNOSING, and
 * release drops the ad kept under its network unit id.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

import kotlin.Unit;

public class InMobiInterstitial2 extends BaseBannerAdNetwork {

    public AdMobInterstitialAdapter adapter;


    public InMobiInterstitial2(AdNetworkParams params) {
        super(params, new AdConfigHolder(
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

        loadAdapter();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public final Unit onWebViewReady(WebView webView) {
        // Only a missing WebView triggers the report, and only when an events bridge exists. The
        // reason is AD_VALIDATED_ON_DISPLAY. Unit is returned so the method fits WebViewCallback.
        if (webView == null && getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().onAdNotVerified(getAdNetworkParams().getMediatorExtraData().getAdObject(), AdFormat.INTERSTITIAL, AdSdk.INMOBI, getAdNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEvents());
        }
        return Unit.INSTANCE;
    }

    public final void notifyEvent(Object activityRef, String method, WebViewCallback webViewCallback) {
        // With no activity or ad reference, or no adapter config, nothing is scheduled.
        if (activityRef == null || adapter == null) {
            return;
        }

        // The md is looked up per mediator SDK for interstitials. A null callback is passed on as
        // null, and otherwise the extracted object is cast to WebView before the callback runs.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.INMOBI_INTERSTITIAL_WEBVIEW,
                activityRef,
                adapter.getWebViewConfig().getActualMd(getAdNetworkParams().getMediatorExtraData().getMediatorSdk(), AdFormat.INTERSTITIAL),
                adBlockController,
                InMobiInterstitial2.class,
                method,
                webViewCallback == null ? null : webView -> webViewCallback.onWebView((WebView) webView)
        ));

    }

    /**
     * Returns Kotlin Unit so that methods such as onWebViewReady fit by method reference.
     */
    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(WebView webView);
    }


    @Override
    public void bindAd(Object loadedAd, MediatorExtraData info) {
        adAdapter = new InMobiInterstitialAdapter(
                loadedAd,
                getActivityClassNames(),
                info,
                adapter,
                getEventDispatcher()
        );
        // The markup the tracker reads is the ad's data that the rules check.
        getAdNetworkParams().setAdController(adAdapter.getDataHolder());
    }


    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        notifyEvent(activity, "onAdDisplayed", null);
    }


    /**
     * Reloads the adapter config, replacing the current one.
     */
    public void onReset() {
        loadAdapter();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The loaded ad itself is passed as the reference to search, tagged "onAdLoaded", with
        // onWebViewReady as the callback.
        notifyEvent(ad, "onAdLoaded", this::onWebViewReady);
    }

    @Override
    public void release() {
        super.release();
        // Unchecked cast of the stored ads to a string-keyed map. A null map leaves nothing to
        // remove.
        Map<String, Object> map = (Map<String, Object>) AdNetworkAdapter.getStoredAds();
        if (map != null) {
            map.remove(getAdNetworkParams().getMediatorExtraData().getNetworkUnitId());
        }
    }

    public final void loadAdapter() {
        // The InMobi interstitial entry is cast to AdMobInterstitialAdapter, so an entry of
        // another type throws ClassCastException.
        adapter = (AdMobInterstitialAdapter) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }
}
