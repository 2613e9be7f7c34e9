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
        // Reads adWrapper, so initAd must have run first.
        return new AdRequestPayload(ad.getPlacementId(), adWrapper.getAdData());
    }

    @Override
    public void initAd(NativeBannerAd ad) {
        // Sets up the JSON mapper and a native-format wrapper keyed by the ad's placement id.
        jsonMapper = new FacebookAdJsonMapper();
        adWrapper = new FacebookNativeAdWrapper(
                new MediatorExtraData(AdSdk.FACEBOOK, ad, AdFormat.NATIVE, ad.getPlacementId()));
    }

    @Override
    public void destroyAd() {
        // Assumes initAd has set adWrapper.
        adWrapper.destroy();
    }

    @Override
    public Object getNativeAd() {
        return null;
    }
}
