/*
 * Bridges an AdColony interstitial to the SDK's tracking and to the publisher's own listener. The
 * constructor takes the publisher's listener from the mediation params and then starts loading,
 * and createAdObject hands out internalListener as the object the base works with. Each AdColony
 * callback on internalListener calls the superclass method (except onRequestFilled) and then
 * forwards to externalListener when it is non-null. onOpened marks the ad as displayed and builds
 * a fresh AdColonyInterstitialAdapter3 as loader. Clicks and closes reach that loader only once it
 * exists, and a close also stops it. loadAd and showAd have empty bodies.
 */
package p.haeg.mediation;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAdapter extends AdHandlerBase<AdColonyInterstitialWrapper> {

    /**
     * Cast from the params' listener, so a listener of another type makes the constructor throw
     * ClassCastException. When it is null, callbacks are only tracked and not forwarded.
     */
    public final AdColonyInterstitialListener externalListener;

    /**
     * Tags the wrapper as an AdColony interstitial for the loader built in onOpened. Only adObject
     * goes into the result.
     */
    public MediatorExtraData createAdInfo(AdColonyInterstitialWrapper adObject, String lWidth, Object score) {
        return new MediatorExtraData(
                AdSdk.ADCOLONY,
                adObject,
                AdFormat.INTERSTITIAL
        );
    }

    public AdColonyInterstitialAdapter(MediationParams params) {
        super(params);
        externalListener = (AdColonyInterstitialListener) params.getAdListener();
        // Java runs field initializers right after super returns, so internalListener already
        // exists when loading starts here, even though it is declared lower in the class.
        startLoad();
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void showAd() {

    }

    @Override
    public Object createAdObject() {
        // The listener, not an ad, is what the base receives as the ad object.
        return internalListener;
    }

    // Listener handed to AdColony; tracks the ad and forwards every callback to the publisher's listener.
    public final AdColonyInterstitialListener internalListener = new AdColonyInterstitialListener() {
        @Override
        public void onAudioStarted(AdColonyInterstitial ad) {
            super.onAudioStarted(ad);

            if (externalListener != null) {
                externalListener.onAudioStarted(ad);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial ad) {
            super.onAudioStopped(ad);

            if (externalListener != null) {
                externalListener.onAudioStopped(ad);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);

            // loader is only assigned in onOpened, so a click before the ad opens reaches the
            // publisher but not the loader.
            if (loader != null) {
                loader.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClicked(ad);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);

            if (loader != null) {
                loader.onAdClosed();
                // The close is reported before the loader is stopped. The loader is kept, and the
                // next onOpened replaces it.
                loader.onStop();
            }
            if (externalListener != null) {
                externalListener.onClosed(ad);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);

            if (externalListener != null) {
                externalListener.onExpiring(ad);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            super.onIAPEvent(ad, productId, engagementType);

            if (externalListener != null) {
                externalListener.onIAPEvent(ad, productId, engagementType);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);

            if (externalListener != null) {
                externalListener.onLeftApplication(ad);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            // Display is recorded before the loader exists, so that state is already set when the
            // loader is built.
            stateTracker.notifyAdDisplayed();

            // A new loader is built on every open. It gets the wrapper held in adRef, the AdColony
            // ad and the shared tracker, dispatcher and listener.
            loader = new AdColonyInterstitialAdapter3(new AdNetworkParams(
                    stateTracker,
                    createAdInfo((AdColonyInterstitialWrapper) adRef.get(), null, null),
                    ad,
                    eventDispatcher,
                    listener,
                    bidding
            ));

            loader.onAdShown(ad);

            if (externalListener != null) {
                externalListener.onOpened(ad);
            }
        }

        // Unlike the other callbacks, this one does not call the superclass method. It only
        // forwards.
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            if (externalListener != null) {
                externalListener.onRequestFilled(ad);
            }

        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);

            if (externalListener != null) {
                externalListener.onRequestNotFilled(zone);
            }
        }
    };
}
