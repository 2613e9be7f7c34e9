/*
 * Wraps a Facebook banner AdView in its own AdListener, returned from createAdObject, which
 * forwards every callback to the publisher's listener. When the tracked ad reports that it loaded,
 * the wrapper builds a mediation request and asks AdNetworkSelector for an adapter. It then passes
 * the loaded referent to that adapter's handler before telling the publisher.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerAd extends AdHandlerBase<AdView> {

    /**
     * May be null; each forwarding callback checks it before calling.
     */
    public final AdListener userListener;
    public final AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            if (userListener != null) {
                userListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Callbacks for any ad other than the tracked one are ignored, so neither the loader
            // nor the publisher hears about them.
            if (ad != null && ad.equals(adRef.get())) {
                loaded.set(true);
                AdNetworkAdapter adNetworkHandler = AdNetworkSelector.INSTANCE.createAdapter(buildRequest(adRef.get(),
                        createAdData((AdView) adRef.get(), null, null), "FacebookBanner"));
                // When handleNullRequest returns true, the publisher never receives onAdLoaded,
                // even though loaded was already set.
                if (!handleNullRequest(adNetworkHandler, AdFormat.BANNER)) {
                    loader = adNetworkHandler.getHandler();
                    if (loader != null) {
                        loader.onAdLoaded(adNetworkHandler.getReferent());
                    }
                    if (userListener != null) {
                        userListener.onAdLoaded(ad);
                    }
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (userListener != null) {
                userListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (userListener != null) {
                userListener.onLoggingImpression(ad);
            }
        }
    };

    public FacebookBannerAd(MediationParams mediationParams) {
        super(mediationParams);
        this.userListener = (AdListener) mediationParams.getAdListener();
        startLoad();
    }

    @Override
    public void loadAd() {
        //NO OP
    }

    @Override
    public void showAd() {
        //NO OP
    }


    @Override
    public Object createAdObject() {
        return adListener;
    }


    /**
     * fieldName and parent are not used; the placement id is read from the view itself.
     */
    public MediatorExtraData createAdData(AdView adRef, String fieldName, Object parent) {
        return new MediatorExtraData(AdSdk.FACEBOOK, adRef, AdFormat.BANNER, adRef.getPlacementId());
    }



}
