/*
 * Intercepts Fyber interstitial callbacks. createAdObject hands out interstitialListener, and each
 * of its callbacks forwards to the publisher's own InterstitialListener taken from the mediation
 * params. On availability it clears prior state, builds extra data carrying the placement id,
 * retries loading and adopts the request's handler as loader. Later show, click and hide events
 * report to that loader, and hide releases it. loadAd and showAd are empty because the work
 * happens in these callbacks.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public class FyberInterstitialAdapter2 extends AdHandlerBase<FyberInterstitialAd> {

    public final InterstitialListener fyberListener;

    public FyberInterstitialAdapter2(MediationParams params) {
        super(params);
        // The params' listener must be an InterstitialListener or null, otherwise the cast throws
        // ClassCastException.
        fyberListener = (InterstitialListener) params.getAdListener();
        // By this point fyberListener is assigned, and interstitialListener, built by a field
        // initializer, already exists.
        startLoad();
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void showAd() {

    }

    public MediatorExtraData createAdInfo(FyberInterstitialAd templateRef, String cid, Object md) {
        return new MediatorExtraData(AdSdk.FYBER, templateRef, AdFormat.INTERSTITIAL);
    }


    @Override
    public Object createAdObject() {
        return interstitialListener;
    }

    public final InterstitialListener interstitialListener = new InterstitialListener() {

        @Override
        public void onAvailable(String placementId) {
            // Clears any previous loader state before a new loader is built for this availability
            // event.
            release();
            MediatorExtraData adInfo = createAdInfo(adRef.get(), null, null);
            adInfo.setNetworkUnitId(placementId);
            loadWithRetry(adRef.get(), adInfo, AdSdk.FYBER.getName());
            // loader becomes null when handleNullRequest reports no usable request, and every
            // later callback then skips it and only forwards.
            loader = handleNullRequest(request, AdFormat.INTERSTITIAL) ? null : request.getHandler();
            if (loader != null) {
                loader.onAdLoaded(adRef.get());
            }
            if (fyberListener != null) {
                fyberListener.onAvailable(placementId);
            }
        }

        @Override
        public void onUnavailable(String placementId) {
            if (fyberListener != null) {
                fyberListener.onUnavailable(placementId);
            }
        }

        @Override
        public void onRequestStart(String placementId, String requestId) {
            if (fyberListener != null) {
                fyberListener.onRequestStart(placementId, requestId);
            }
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            // The displayed state is recorded even when no loader exists.
            stateTracker.notifyAdDisplayed();
            if (loader != null) {
                loader.onAdShown(adRef.get());
            }
            if (fyberListener != null) {
                fyberListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onShowFailure(String placementId, ImpressionData impressionData) {
            if (fyberListener != null) {
                fyberListener.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onClick(String placementId) {
            if (loader != null) {
                loader.onAdClicked();
            }
            if (fyberListener != null) {
                fyberListener.onClick(placementId);
            }
        }

        @Override
        public void onHide(String placementId) {
            // The loader hears about the close before release() runs, and the publisher's listener
            // is notified last.
            if (loader != null) {
                loader.onAdClosed();
            }
            release();
            if (fyberListener != null) {
                fyberListener.onHide(placementId);
            }
        }
    };
}
