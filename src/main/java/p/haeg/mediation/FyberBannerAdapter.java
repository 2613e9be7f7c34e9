/*
 * Wraps a publisher's banner listener so the adapter sees banner events first. The adapter hands
 * out its own forwarding listener, which passes every callback on to the publisher's listener when
 * one was supplied. Only a show event does extra work: it records ad details from the referenced
 * banner wrapper, builds a fresh AdWrapper as the current loader and reports the banner's
 * container as loaded, all before the publisher hears of the show. Loading and showing need no
 * direct calls here, so those hooks are empty.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;

public class FyberBannerAdapter extends AdHandlerBase<FyberBannerWrapper> {

    public final BannerListener listener2;

    /**
     * Forwarding listener returned by createAdObject; each callback reads listener2 once into a
     * local and skips forwarding when it is null.
     */
    public final BannerListener fyberListener = new BannerListener() {
        @Override
        public void onRequestStart(String placementId, String requestId) {
            BannerListener publisherListener;
            if ((publisherListener = FyberBannerAdapter.this.listener2) != null) {
                publisherListener.onRequestStart(placementId, requestId);
            }
        }

        public void onLoad(String placementId) {
            BannerListener publisherListener;
            if ((publisherListener = FyberBannerAdapter.this.listener2) != null) {
                publisherListener.onLoad(placementId);
            }
        }

        // The adapter's handling runs before the publisher's onShow, so work on the loader is done
        // by the time the publisher is told. adRef must still hold the wrapper here, since both
        // createAdInfo and onAdLoaded read it.
        public void onShow(String placementId, ImpressionData impressionData) {
            FyberBannerAdapter.this.onHookX();
            MediatorExtraData extraData = FyberBannerAdapter.this.createAdInfo(
                    FyberBannerAdapter.this.adRef.get(),
                    null,
                    null
            );
            extraData.setNetworkUnitId(placementId);

            // Each show replaces the loader with a new wrapper built from the shared tracker,
            // dispatcher, listener and bidding state.
            loader = new AdWrapper(
                    new AdNetworkParams(
                            FyberBannerAdapter.this.stateTracker,
                            extraData,
                            FyberBannerAdapter.this.adRef,
                            FyberBannerAdapter.this.eventDispatcher,
                            FyberBannerAdapter.this.listener,
                            FyberBannerAdapter.this.bidding
                    )
            );
            if (FyberBannerAdapter.this.loader != null) {
                FyberBannerAdapter.this.loader.onAdLoaded(FyberBannerAdapter.this.adRef.get().getContainer());
            }
            BannerListener publisherListener;
            if ((publisherListener = FyberBannerAdapter.this.listener2) != null) {
                publisherListener.onShow(placementId, impressionData);
            }
        }

        public void onClick(String placementId) {
            BannerListener publisherListener;
            if ((publisherListener = FyberBannerAdapter.this.listener2) != null) {
                publisherListener.onClick(placementId);
            }
        }

        public void onError(String placementId, BannerError bannerError){
            BannerListener publisherListener;
            if ((publisherListener = FyberBannerAdapter.this.listener2) != null) {
                publisherListener.onError(placementId, bannerError);
            }
        }
    };

    public FyberBannerAdapter(MediationParams params) {
        super(params);
        // The listener from the params must be a BannerListener or the cast throws
        // ClassCastException; null is allowed and only turns forwarding off.
        this.listener2 = (BannerListener) params.getAdListener();
        startLoad();
    }

    @Override
    public Object createAdObject() {
        return fyberListener;
    }

    @Override
    public void loadAd() {
    }

    /**
     * Creative id and publisher listener are ignored; the record is built from the wrapper's
     * container and placement id alone.
     */
    public MediatorExtraData createAdInfo(FyberBannerWrapper adObject, String creativeId, Object pubListener) {
        return new MediatorExtraData(
                AdSdk.FYBER,
                adObject.getContainer(),
                AdFormat.BANNER,
                adObject.getPlacementId()
        );
    }

    @Override
    public void showAd() {
    }
}
