/*
 * Connects AdColony banner callbacks to the mediation pipeline. The constructor builds an
 * AdColonyAdViewListener that does its own work first and then forwards each callback to the
 * publisher's listener taken from the mediation params. When a request fills, the listener stores
 * the AdColony view in the wrapper held by adRef, marks the ad loaded and creates an
 * AdColonyBannerAdapter as the loader. Closing the ad stops that loader. createAdObject returns
 * the same listener, and startLoad is called last, after the listener is assigned.
 */
package p.haeg.mediation;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

public class AdColonyBannerAd extends AdHandlerBase<AdColonyBannerWrapper> {
    public final AdColonyAdViewListener adViewListener;
    /**
     * The publisher's listener, cast from data.getAdListener(). It may be null, so every forward
     * is guarded, and a listener of another type fails the cast in the constructor.
     */
    public final AdColonyAdViewListener wrappedListener;

    public AdColonyBannerAd(MediationParams data) {
        super(data);
        wrappedListener = (AdColonyAdViewListener) data.getAdListener();
        this.adViewListener = new AdColonyAdViewListener() {
            @Override
            public void onClicked(AdColonyAdView ad) {
                super.onClicked(ad);
                if (wrappedListener != null) {
                    wrappedListener.onClicked(ad);
                }
            }

            @Override
            public void onClosed(AdColonyAdView ad) {
                super.onClosed(ad);
                // loader is assigned in onRequestFilled below, so a close that arrives while it is
                // still unset skips the stop.
                if (loader != null) {
                    loader.onStop();
                }
                if (wrappedListener != null) {
                    wrappedListener.onClosed(ad);
                }
            }

            @Override
            public void onLeftApplication(AdColonyAdView ad) {
                super.onLeftApplication(ad);
                if (wrappedListener != null) {
                    wrappedListener.onLeftApplication(ad);
                }
            }

            @Override
            public void onOpened(AdColonyAdView ad) {
                super.onOpened(ad);
                if (wrappedListener != null) {
                    wrappedListener.onOpened(ad);
                }
            }

            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                // The filled view goes into the wrapper first, because createAdInfo on the next
                // steps reads both the container and the view's zone id from that wrapper.
                adRef.get().setAdColonyAdView(ad);

                loaded.set(true);

                // The adapter shares this handler's stateTracker, eventDispatcher, listener and
                // bidding flag. The ad view it receives is the wrapper's container, not the
                // AdColony view itself.
                AdNetworkParams params = new AdNetworkParams(stateTracker, createAdInfo(adRef.get(), null, null), ad, eventDispatcher, listener, bidding);
                params.setAdView(adRef.get().getContainer());
                loader = new AdColonyBannerAdapter(params);

                if (loader != null) {
                    loader.onAdLoaded(ad);
                }

                if (wrappedListener != null) {
                    wrappedListener.onRequestFilled(ad);
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                if (wrappedListener != null) {
                    wrappedListener.onRequestNotFilled(zone);
                }
            }
        };

        // Runs only after adViewListener is set, since createAdObject hands that listener out.
        startLoad();
    }

    public MediatorExtraData createAdInfo(AdColonyBannerWrapper eventData, String zoneId, Object cb) {
        // Tags the wrapper's container as an AdColony banner, with the zone id read from the
        // AdColony view stored in the wrapper.
        return new MediatorExtraData(AdSdk.ADCOLONY, eventData.getContainer(), AdFormat.BANNER, eventData.getAdColonyAdView().getZoneId());
    }

    @Override
    public Object createAdObject() {
        return adViewListener;
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void showAd() {

    }
}
