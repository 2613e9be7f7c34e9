/*
 * Sits between an InMobi interstitial and the app's own listener. loadAd captures the listener the
 * app registered, and showAd installs internalListener on the interstitial. Each callback first
 * updates this SDK's display state or loader, then forwards to the captured app listener when
 * there is one. On a successful load it wraps the creative id and meta info, starts the retrying
 * load with the buyer name, and attaches the request's handler as loader. destroy hands the
 * interstitial back to the app listener before the base teardown runs.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.Map;

public class InMobiInterstitialWrapper extends AdHandlerBase<InMobiInterstitial> {

    /**
     * Stays null until loadAd resolves it and is set back to null by destroy, which is why every
     * forward checks it first.
     */
    public InterstitialAdEventListener userListener = null;

    public InMobiInterstitialWrapper(MediationParams mediationParams) {
        super(mediationParams);
        // Instance field initializers run after super returns and before this call, so
        // internalListener is already assigned when startLoad runs, even though it is declared
        // below.
        startLoad();
    }

    public final InterstitialAdEventListener internalListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial interstitial, AdMetaInfo info) {
            // State left from any earlier load is released before the new result is recorded.
            InMobiInterstitialWrapper.this.release();
            // With no bid info, or bid info without a "buyerName" key, the InMobi SDK name is used
            // as the buyer.
            String buyerName = info.getBidInfo() != null ? info.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            loadWithRetry(adRef.get(), buildWrapper(adRef.get(), info.getCreativeID(), info), buyerName);
            // When validation rejects the result, no loader is attached, but the app listener still
            // gets the load callback.
            loader = handleNullRequest(request, AdFormat.INTERSTITIAL) ? null : request.getHandler();
            if (loader != null) {
                loader.onAdLoaded(adRef.get());
            }

            if (userListener != null) {
                userListener.onAdLoadSucceeded(interstitial, info);
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
            // The display is recorded before the loader and the app listener hear of it.
            stateTracker.notifyAdDisplayed();
            if (loader != null) {
                loader.onAdShown(adRef.get());
            }

            if (userListener != null) {
                // This callback reaches the app listener through a bridge helper instead of a
                // direct call.
                SpecialsBridge.inmobiOnInterstitialAdDisplayed(userListener, ad, info);
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial interstitial) {
            // The base listener's own impression handling runs before the app listener is told.
            super.onAdImpression(interstitial);
            if (userListener != null) userListener.onAdImpression(interstitial);
        }

        @Override
        public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> map) {
            if (loader != null) {
                loader.onAdClicked();
            }
            if (userListener != null) userListener.onAdClicked(interstitial, map);
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial interstitial) {
            if (userListener != null) userListener.onAdWillDisplay(interstitial);
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial interstitial) {
            if (userListener != null) userListener.onAdDisplayFailed(interstitial);
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial interstitial, AdMetaInfo info) {
            if (userListener != null) userListener.onAdFetchSuccessful(interstitial, info);
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
            if (userListener != null) userListener.onAdLoadFailed(interstitial, status);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial interstitial) {
            // On dismissal the loader is told the ad closed and then stopped. The loader field is
            // not cleared, so a later callback can still reach it.
            if (loader != null) {
                loader.onAdClosed();
                loader.onStop();
            }
            if (userListener != null) userListener.onAdDismissed(interstitial);
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial interstitial) {
            if (userListener != null) userListener.onUserLeftApplication(interstitial);
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> map) {
            if (userListener != null) userListener.onRewardsUnlocked(interstitial, map);
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (userListener != null) userListener.onRequestPayloadCreated(bytes);
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
            super.onRequestPayloadCreationFailed(status);
            if (userListener != null) userListener.onRequestPayloadCreationFailed(status);
        }
    };

    @Override
    public Object createAdObject() {
        return internalListener;
    }

    @Override
    public void loadAd() {
        // Reads the app's listener from the current interstitial by reflection, passing 3 as an
        // extra argument. A null result means callbacks are handled internally but not forwarded.
        userListener = ReflectionUtils3.resolve(ReflectionId.INMOBI_INTERSTITIAL_LISTENER, InterstitialAdEventListener.class, adRef.get(), Integer.valueOf(3));
    }

    @Override
    public void showAd() {
        // Does nothing when the weak reference is empty or its interstitial has been collected.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(internalListener);
        }
    }

    /**
     * The tag argument is not used. The caller passes the creative id as the placement.
     */
    public MediatorExtraData buildWrapper(InMobiInterstitial interstitial, String placement, Object tag) {
        MediatorExtraData adWrapper = new MediatorExtraData(AdSdk.INMOBI, interstitial, AdFormat.INTERSTITIAL, placement);
        return adWrapper;
    }

    @Override
    public void destroy() {
        if (adRef != null && adRef.get() != null) {
            // The app listener is restored before the base teardown, so the interstitial no longer
            // calls internalListener. If none was captured, null is passed.
            adRef.get().setListener(userListener);
        }
        super.destroy();
        userListener = null;
    }

}
