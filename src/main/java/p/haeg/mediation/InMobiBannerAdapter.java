/*
 * Intercepts a banner's events by putting its own listener on the banner and passing events on to
 * the listener the banner had before. loadAd resolves that earlier listener by reflection, showAd
 * installs the intercepting one, and destroy puts the earlier one back, so the listener captured
 * in loadAd is what both forwarding and restoring rely on. A successful fetch is where the ad is
 * examined: it picks a network id, asks AdNetworkSelector for an adapter and, when that succeeds,
 * stores its handler as the loader and reports the loaded view. Dismissal stops that loader.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAdapter extends AdHandlerBase<InMobiBanner> {

    /**
     * Publisher's listener captured by loadAd; while it is null, events are still handled here but
     * nothing is forwarded.
     */
    public BannerAdEventListener listener3 = null;

    /**
     * Each callback first runs the base implementation through super; all but fetch success then
     * forward whenever listener3 is set.
     */
    public final BannerAdEventListener inMobiListener = new BannerAdEventListener() {

        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, final AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            }
        }

        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            super.onAdDisplayed(inMobiBanner);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onAdDisplayed(inMobiBanner);
            }
        }

        public void onAdDismissed(InMobiBanner inMobiBanner) {
            super.onAdDismissed(inMobiBanner);
            // The loader is stopped before the publisher is told of the dismissal.
            if (InMobiBannerAdapter.this.loader != null) {
                InMobiBannerAdapter.this.loader.onStop();
            }
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onAdDismissed(inMobiBanner);
            }
        }

        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onRequestPayloadCreated(bytes);
            }
        }

        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }

        public void onAdFetchSuccessful(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);

            InMobiBannerAdapter.this.onHookX();
            // The network id comes from the bid info's buyerName: bid info {"buyerName":"N"} gives
            // N, while bid info without that key, or no bid info at all, falls back to the SDK's
            // own name.
            String networkId = adMetaInfo.getBidInfo() != null ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            AdNetworkAdapter result = AdNetworkSelector.INSTANCE.createAdapter(InMobiBannerAdapter.this.buildRequest(InMobiBannerAdapter.this.adRef.get(), InMobiBannerAdapter.this.createAdInfo(InMobiBannerAdapter.this.adRef.get(), adMetaInfo.getCreativeID(), adMetaInfo), networkId));
            // When handleNullRequest returns true, the loader is left unchanged and the
            // publisher's onAdFetchSuccessful is not called.
            if (!InMobiBannerAdapter.this.handleNullRequest(result, AdFormat.BANNER)) {

                // This handler becomes the loader that onAdDismissed later stops.
                loader = result.getHandler();
                if (InMobiBannerAdapter.this.loader != null) {
                    InMobiBannerAdapter.this.loader.onAdLoaded(result.getReferent());
                }
                if (InMobiBannerAdapter.this.listener3 != null) {
                    InMobiBannerAdapter.this.listener3.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
                }
            }
        }

        public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onAdClicked(inMobiBanner, map);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onAdClicked(inMobiBanner, map);
            }
        }

        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            super.onUserLeftApplication(inMobiBanner);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onUserLeftApplication(inMobiBanner);
            }
        }

        public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiBanner, map);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onRewardsUnlocked(inMobiBanner, map);
            }
        }

        public void onAdImpression(InMobiBanner inMobiBanner) {
            super.onAdImpression(inMobiBanner);
            if (InMobiBannerAdapter.this.listener3 != null) {
                InMobiBannerAdapter.this.listener3.onAdImpression(inMobiBanner);
            }
        }
    };


    public InMobiBannerAdapter(MediationParams params) {
        super(params);
        startLoad();
    }

    @Override
    public void loadAd() {
        // Should run before showAd swaps in inMobiListener, since the listener read from the
        // banner here is the one destroy later puts back.
        this.listener3 = ReflectionUtils3.resolve(ReflectionId.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, adRef.get(), 3);
    }

    @Override
    public void showAd() {
        // Does nothing when the reference or the banner it holds is null, so events then go
        // straight to whatever listener the banner already has.
        if (adRef != null && adRef.get() != null)
            adRef.get().setListener(inMobiListener);
    }

    public MediatorExtraData createAdInfo(InMobiBanner adObject, String creativeId, Object pubListener) {
        // The creative id comes from the fetched ad's metadata; the publisher listener argument is
        // not used.
        final MediatorExtraData extraData = new MediatorExtraData(AdSdk.INMOBI, adObject, AdFormat.BANNER);
        extraData.setCid(creativeId);
        return extraData;
    }

    @Override
    public void destroy() {
        // The original listener goes back on the banner before base cleanup and before listener3
        // is cleared; clearing first would leave the banner with a null listener.
        if (adRef != null && adRef.get() != null)
            adRef.get().setListener(listener3);
        super.destroy();
        this.listener3 = null;
    }

    @Override
    public Object createAdObject() {
        // Returns null; events are intercepted through the listener set in showAd instead.
        return null;
    }
}
