/*
 * Intercepts a Mintegral banner view's callbacks so tracking sees them before the publisher's
 * listener. loadAd reads the banner's current listener by reflection into bannerListener. showAd
 * replaces that listener with listener7, which forwards every callback to the saved one. A
 * successful load builds a MintegralBannerAdWrapper for the banner and notifies it. destroy puts
 * the saved listener back on the banner before the base cleanup and then drops it.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAdapter extends AdHandlerBase<MBBannerView> {

    public MintegralBannerAdapter(MediationParams params) {
        super(params);
        startLoad();
    }

    @Override
    public void loadAd() {
        // adRef must hold a banner here; 3 is passed through to the resolver. If no listener is
        // found, listener7 still handles events but forwards nothing.
        bannerListener = ReflectionUtils3.resolve(ReflectionId.MINTEGRAL_BANNER_LISTENER_OBJECT, BannerAdListener.class, adRef.get(), 3);
    }

    @Override
    public void showAd() {
        // Does nothing once the banner is gone.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setBannerAdListener(listener7);
        }
    }

    public MediatorExtraData createExtraData(MBBannerView banner, String requestId, Object existingId) {
        // existingId is ignored. requestId is stored as the cid, and listener7 passes null for it.
        MediatorExtraData extraData = new MediatorExtraData(AdSdk.MINTEGRAL, banner, AdFormat.BANNER);
        extraData.setCid(requestId);
        return extraData;
    }

    /**
     * The banner's listener from before interception; null until loadAd finds one, and null again
     * after destroy.
     */
    public BannerAdListener bannerListener = null;

    public final BannerAdListener listener7 = new BannerAdListener() {
        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // No identity check is made here, so every successful load replaces loader with a new
            // wrapper.
            loaded.set(true);
            loader = new MintegralBannerAdWrapper(new AdNetworkParams(
                    stateTracker,
                    createExtraData(adRef.get(), null, null),
                    adRef.get(),
                    eventDispatcher,
                    listener,
                    bidding));
            loader.onAdLoaded(adRef.get());
            if (bannerListener != null)
                bannerListener.onLoadSuccessed(mBridgeIds);
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
            if (bannerListener != null)
                bannerListener.onLoadFailed(mBridgeIds, s);
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            if (bannerListener != null)
                bannerListener.onLogImpression(mBridgeIds);
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            if (bannerListener != null)
                bannerListener.onClick(mBridgeIds);
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            if (bannerListener != null)
                bannerListener.onLeaveApp(mBridgeIds);
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            if (bannerListener != null)
                bannerListener.showFullScreen(mBridgeIds);
        }

        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            if (bannerListener != null)
                bannerListener.closeFullScreen(mBridgeIds);
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            if (bannerListener != null)
                bannerListener.onCloseBanner(mBridgeIds);
        }
    };

    @Override
    public void destroy() {
        // The original listener is restored while the banner is still reachable through adRef.
        // bannerListener is set to null only after the base cleanup.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setBannerAdListener(bannerListener);
        }
        super.destroy();
        bannerListener = null;
    }

    @Override
    public Object createAdObject() {
        // Banners have no ad object to return here, so this always returns null.
        return null;
    }

}
