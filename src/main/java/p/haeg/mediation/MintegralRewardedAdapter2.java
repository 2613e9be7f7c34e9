/*
 * Sits between a Mintegral MBRewardVideoHandler and the publisher's listener. loadAd reads the
 * listener already set on the handler through reflection, showAd swaps in internalListener, and
 * destroy puts the publisher's listener back before tearing down. internalListener forwards every
 * callback to the saved listener. On load success it also creates a MintegralRewardedAdapter,
 * which then receives shown, clicked and closed events.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.lang.ref.Reference;

public class MintegralRewardedAdapter2 extends AdHandlerBase<MBRewardVideoHandler> {

    /**
     * Publisher's listener captured in loadAd; it is null before that and after destroy, and
     * internalListener then only notifies the loader.
     */
    public RewardVideoListener rewardListener = null;

    public MintegralRewardedAdapter2(MediationParams params) {
        super(params);
        startLoad();
    }

    @Override
    public void loadAd() {
        // keep the publisher's listener so its events can be forwarded and restored later
        rewardListener = ReflectionUtils3.resolve(
                ReflectionId.MINTEGRAL_REWARDED_LISTENER_OBJECT,
                RewardVideoListener.class, adRef.get(), 3);
    }

    @Override
    public void showAd() {
        Reference adRef = this.adRef;
        // The listener is swapped only while the handler is still reachable through the reference.
        if (adRef != null && adRef.get() != null) {
            // From here the handler reports to internalListener, and the publisher's listener
            // receives the same events second-hand.
            this.adRef.get().setRewardVideoListener(internalListener);
        }
    }

    /**
     * Stores the cid on the extra data; onLoadSuccess calls this with a null cid.
     */
    public MediatorExtraData createAdInfo(MBRewardVideoHandler templateRef, String cid, Object md) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.MINTEGRAL, templateRef, AdFormat.REWARDED);
        mediatorExtraData.setCid(cid);
        return mediatorExtraData;
    }

    @Override
    public void destroy() {
        Reference adRef = this.adRef;
        if (adRef != null && adRef.get() != null) {
            // Restored before super.destroy() runs and before rewardListener is cleared, so the
            // publisher's listener is what stays on the handler.
            this.adRef.get().setRewardVideoListener(rewardListener);
        }
        super.destroy();
        rewardListener = null;
    }

    @Override
    public Object createAdObject() {
        return null;
    }

    public final RewardVideoListener internalListener = new RewardVideoListener() {

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (rewardListener != null) {
                rewardListener.onVideoLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            // A new loader is built on each load success from the shared tracker, dispatcher,
            // listener and bidding state, and is told about the load at once.
            release();
            loader = new MintegralRewardedAdapter(
                    new AdNetworkParams(stateTracker, createAdInfo(adRef.get(), null,
                            null), adRef.get(), eventDispatcher, listener, bidding));
            loader.onAdLoaded(adRef.get());
            if (rewardListener != null) {
                rewardListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (rewardListener != null) {
                rewardListener.onVideoLoadFail(mBridgeIds, s);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            // loader is null until the first onLoadSuccess, so show, click and close events before
            // a load are only forwarded.
            if (loader != null) {
                loader.onAdShown(adRef.get());
            }
            if (rewardListener != null) {
                rewardListener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (rewardListener != null) {
                rewardListener.onShowFail(mBridgeIds, s);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (loader != null) {
                loader.onAdClicked();
            }
            if (rewardListener != null) {
                rewardListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (rewardListener != null) {
                rewardListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (rewardListener != null) {
                rewardListener.onEndcardShow(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (loader != null) {
                loader.onAdClosed();
            }
            if (rewardListener != null) {
                rewardListener.onAdClose(mBridgeIds, rewardInfo);
            }
        }
    };

}
