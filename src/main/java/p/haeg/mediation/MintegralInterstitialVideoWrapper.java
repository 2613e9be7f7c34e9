/*
 * Intercepts Mintegral interstitial video callbacks. loadAd reads the publisher's current listener
 * out of the handler by reflection. showAd replaces it with internalVideoListener, which builds
 * and drives the internal adapter and forwards every callback to the saved listener. destroy
 * installs the saved listener again before the base cleanup. The order matters: the listener is
 * captured in loadAd and replaced in showAd.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialVideoWrapper extends AdHandlerBase<MBInterstitialVideoHandler> {

    public MintegralInterstitialVideoWrapper(MediationParams mediationParams) {
        super(mediationParams);
        // Field initializers, including interstitialListener = null and internalVideoListener, run
        // before this body even though they are declared below. So startLoad sees them already
        // set, and anything it assigns is not overwritten.
        startLoad();
    }

    public InterstitialVideoListener interstitialListener = null;

    public final InterstitialVideoListener internalVideoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            // Earlier state is released first, then a fresh adapter is built from the current
            // handler, so each successful load gets its own adapter.
            release();
            // The creative id passed here is null, so createAdRequest sets a null cid.
            loader = new MintegralInterstitialAdapter(new AdNetworkParams(stateTracker, createAdRequest(adRef.get(), null, null), adRef.get(), eventDispatcher, listener, bidding));
            loader.onAdLoaded(adRef.get());
            if (interstitialListener != null) {
                interstitialListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (interstitialListener != null) {
                interstitialListener.onVideoLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (interstitialListener != null) {
                interstitialListener.onVideoLoadFail(mBridgeIds, s);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            // On show, click and close, the internal adapter is notified before the publisher
            // listener.
            if (loader != null) {
                loader.onAdShown(mBridgeIds);
            }
            if (interstitialListener != null) {
                interstitialListener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (interstitialListener != null) {
                interstitialListener.onShowFail(mBridgeIds, s);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (loader != null) {
                loader.onAdClicked();
            }
            if (interstitialListener != null) {
                interstitialListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (interstitialListener != null) {
                interstitialListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (interstitialListener != null) {
                interstitialListener.onEndcardShow(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (loader != null) {
                loader.onAdClosed();
            }
            if (interstitialListener != null) {
                interstitialListener.onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // The reward close is only forwarded; unlike onAdClose, the adapter is not notified.
            if (interstitialListener != null) {
                interstitialListener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
            }
        }
    };

    public MediatorExtraData createAdRequest(MBInterstitialVideoHandler adRef, String creativeId, Object extras) {
        MediatorExtraData extraData = new MediatorExtraData(AdSdk.MINTEGRAL, adRef, AdFormat.INTERSTITIAL);
        extraData.setCid(creativeId);
        return extraData;
    }

    @Override
    public void loadAd() {
        // Whatever listener reflection finds on the handler becomes the target of every forward
        // from internalVideoListener.
        interstitialListener = ReflectionUtils3.resolve(
                ReflectionId.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT,
                InterstitialVideoListener.class,
                this.adRef.get(),
                3
        );
    }

    @Override
    public void showAd() {
        // Does nothing when the handler is gone, so the publisher listener stays in place.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setInterstitialVideoListener(internalVideoListener);
        }
    }

    @Override
    public void destroy() {
        if (adRef != null && adRef.get() != null) {
            // The saved listener is restored before super.destroy, while adRef can still be read.
            // The saved reference is cleared afterwards.
            adRef.get().setInterstitialVideoListener(interstitialListener);
        }
        super.destroy();
        interstitialListener = null;
    }

    @Override
    public Object createAdObject() {
        // Returns null because events come in through internalVideoListener, which showAd
        // installs.
        return null;
    }
}
