/*
 * Intercepts a Facebook rewarded video ad's callbacks so tracking sees them before the publisher's
 * listener. That listener is taken from the mediation params. listener6, returned by
 * createAdObject, updates the tracking wrapper before forwarding each callback. On load, a
 * FacebookRewardedAdWrapper is built only when the loaded ad is the one held in adRef.
 * Impressions, clicks and closes reach that wrapper only if it exists. loadAd and showAd do
 * nothing in this adapter.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

public class FacebookRewardedAdapter extends AdHandlerBase<RewardedVideoAd> {

    /**
     * Publisher listener, cast from the params. destroy sets it to null, and every forwarding call
     * checks for null, so callbacks after destroy are dropped.
     */
    public S2SRewardedVideoAdListener adListener;

    public FacebookRewardedAdapter(MediationParams params) {
        super(params);
        adListener = (S2SRewardedVideoAdListener) params.getAdListener();
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void showAd() {
    }

    public final S2SRewardedVideoAdListener listener6 = new S2SRewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            if (adListener != null) adListener.onRewardedVideoCompleted();
        }

        @Override
        public void onRewardServerSuccess() {
            if (adListener != null) adListener.onRewardServerSuccess();
        }

        @Override
        public void onRewardServerFailed() {
            if (adListener != null) adListener.onRewardServerFailed();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (loader != null) {
                loader.onAdShown(ad);
            }
            if (adListener != null) adListener.onLoggingImpression(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (adListener != null) adListener.onError(ad, adError);
        }

        @Override
        public void onRewardedVideoClosed() {
            if (loader != null) {
                loader.onAdClosed();
            }
            if (adListener != null) adListener.onRewardedVideoClosed();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Identity comparison: a load for another ad object is still forwarded to the
            // publisher, but it sets no loaded flag and builds no wrapper. adRef must be non-null
            // here.
            if (adRef.get() == ad) {
                loaded.set(true);
                // Each matching load replaces loader with a new wrapper built from the current
                // state tracker, dispatcher, listener and bidding values.
                loader = new FacebookRewardedAdWrapper(new AdNetworkParams(
                        stateTracker,
                        createExtraData(adRef.get(), null, null),
                        adRef.get(),
                        eventDispatcher,
                        listener,
                        bidding
                ));
                loader.onAdLoaded(adRef.get());
            }
            if (adListener != null) adListener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (loader != null) {
                loader.onAdClicked();
            }
            if (adListener != null) {
                adListener.onAdClicked(ad);
            }
        }
    };

    public MediatorExtraData createExtraData(RewardedVideoAd ad, String requestId, Object existingId) {
        // requestId and existingId are ignored; the placement id comes from the ad itself.
        return new MediatorExtraData(AdSdk.FACEBOOK, ad, AdFormat.REWARDED, ad.getPlacementId());
    }

    @Override
    public void destroy() {
        super.destroy();
        adListener = null;
    }

    @Override
    public Object createAdObject() {
        return listener6;
    }

    public Object getMediationListener() {
        // Returns listener6, the same object createAdObject gives.
        return createAdObject();
    }
}
