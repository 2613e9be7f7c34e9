/*
 * Wraps a Facebook NativeBannerAd. loadAd installs a Facebook JSON mapper and a
 * FacebookNativeAdWrapper tagged as a native Facebook ad with the ad's placement id. createAdData
 * builds the request payload from that placement id and the wrapper's SDK, and releaseAd releases
 * the wrapper. loadAd must run first, since both createAdData and releaseAd dereference loader.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

public class FacebookNativeBannerAdapter2 extends AdWrapperBase<NativeBannerAd> {

    public FacebookNativeBannerAdapter2(MediationParams params) {
        super(params, null);
    }

    @Override
    public AdRequestPayload createAdData(NativeBannerAd ad, JSONObject delayedImpressionJson) {
        return new AdRequestPayload(ad.getPlacementId(), loader.getAdSdk());
    }

    @Override
    public void loadAd(NativeBannerAd ad) {
        adInfo = new FacebookAdJsonMapper();
        loader = new FacebookNativeAdWrapper(
                new MediatorExtraData(AdSdk.FACEBOOK, ad, AdFormat.NATIVE, ad.getPlacementId()));
    }

    @Override
    public void releaseAd() {
        loader.release();
    }

    @Override
    public Object getAdObject() {
        return null;
    }
}
