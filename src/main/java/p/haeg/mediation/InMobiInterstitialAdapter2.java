/*
 * Sits between an InMobi interstitial and the publisher's own event listener. On load it reads the
 * publisher's listener off the ad through reflection. On show it puts adListener in its place,
 * which reports load, click, display and dismiss events to the mediation handler kept in loader
 * and then hands each event on to the publisher's listener when one was found. destroy gives the
 * publisher's listener back to the ad before the base class cleans up, and the ad itself is
 * reached through adRef rather than created here.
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

public class InMobiInterstitialAdapter2 extends AdHandlerBase<InMobiInterstitial> {

    /**
     * Null until loadAd resolves it and again after destroy, so every callback in adListener
     * checks it before forwarding.
     */
    public InterstitialAdEventListener userListener = null;

    public InMobiInterstitialAdapter2(MediationParams params) {
        super(params);
        // Java runs the field initializers, adListener included, after super(params) returns and
        // before this line, so startLoad already sees them set.
        startLoad();
    }

    @Override
    public Object createAdObject() {
        // No InMobi object is built here; the ad worked on is the one held in adRef.
        return null;
    }

    // Keeps the listener the publisher had set on the ad, so events can be forwarded to it
    @Override
    public void loadAd() {
        // adRef and its referent must be set by now, since adRef.get() is passed on here without
        // the null checks that showAd and destroy make.
        userListener = ReflectionUtils3.resolve(ReflectionId.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, adRef.get(), 3);
    }

    @Override
    public void showAd() {
        if (adRef != null && adRef.get() != null) {
            // From here InMobi reports to adListener, which forwards to the listener saved in
            // loadAd.
            adRef.get().setListener(adListener);
        }
    }

    public MediatorExtraData createAdWrapper(InMobiInterstitial ad, String impressionId, Object payload) {
        return new MediatorExtraData(AdSdk.INMOBI,ad, AdFormat.REWARDED);
    }

    // Gives the publisher's listener back to the ad before releasing it
    @Override
    public void destroy() {
        if (adRef != null && adRef.get() != null) {
            // Done before super.destroy() so the ad still reachable through adRef ends up with the
            // listener it had before showAd.
            adRef.get().setListener(userListener);
        }
        super.destroy();
        // Cleared last, after the restore above has used it.
        userListener = null;
    }

    /**
     * Installed on the ad by showAd; each callback does its mediation-side work first, where it
     * has any, and only then forwards to userListener.
     */
    public final InterstitialAdEventListener adListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            release();
            // Example: bid info with buyerName "X" gives "X"; bid info lacking that key, or no bid
            // info at all, gives the InMobi SDK name.
            String sdkName = adMetaInfo.getBidInfo() != null ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName())
                    : AdSdk.INMOBI.getName();
            MediatorExtraData mediatorExtraData = createAdWrapper(adRef.get(), null, null);
            mediatorExtraData.setCid(adMetaInfo.getCreativeID());
            mediatorExtraData.setAdNetworkSdk(AdSdk.INMOBI);
            // The request carries the ad, its wrapper with creative id and SDK set, and the
            // sdkName resolved above.
            AdNetworkAdapter adLoadResult = AdNetworkSelector.INSTANCE.createAdapter(buildRequest(adRef.get(), mediatorExtraData, sdkName));
            // The publisher's success callback runs whether or not the request is handled as null.
            if (!handleNullRequest(adLoadResult, AdFormat.REWARDED)) {
                // loader is replaced on each successful load, and the click, dismiss and display
                // callbacks report to it only while it is non-null.
                loader = adLoadResult.getHandler();
                if (loader != null) {
                    loader.onAdLoaded(adLoadResult.getReferent());
                }
            }
            if (userListener != null) {
                userListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (userListener != null) {
                userListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (loader != null) {
                loader.onAdClicked();
            }
            if (userListener != null) {
                userListener.onAdClicked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (loader != null) {
                // Closed is reported before stop, and both before the publisher hears of the
                // dismissal.
                loader.onAdClosed();
                loader.onStop();
            }
            if (userListener != null) {
                userListener.onAdDismissed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitialAd) {
            if (userListener != null) {
                userListener.onAdDisplayFailed(inMobiInterstitialAd);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus requestStatus) {
            // Base listener handling runs before forwarding here and in the two payload and
            // impression callbacks below.
            super.onRequestPayloadCreationFailed(requestStatus);
            if (userListener != null) {
                userListener.onRequestPayloadCreationFailed(requestStatus);
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitialAd) {
            super.onAdImpression(inMobiInterstitialAd);
            if (userListener != null) {
                userListener.onAdImpression(inMobiInterstitialAd);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] payload) {
            super.onRequestPayloadCreated(payload);
            if (userListener != null) {
                userListener.onRequestPayloadCreated(payload);
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            // The display is recorded in stateTracker before the loader and then the publisher are
            // told.
            stateTracker.notifyAdDisplayed();
            if (loader != null) {
                loader.onAdShown(adRef.get());
            }
            if (userListener != null) {
                SpecialsBridge.inmobiOnInterstitialAdDisplayed(userListener, inMobiInterstitial, info);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> rewardParams) {
            if (userListener != null) {
                userListener.onRewardsUnlocked(inMobiInterstitial, rewardParams);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onUserLeftApplication(inMobiInterstitial);
            }
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            if (userListener != null) {
                userListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }
        }

    };
}
