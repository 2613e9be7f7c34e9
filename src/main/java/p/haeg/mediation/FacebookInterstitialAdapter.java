/*
 * Adapts an AdSdk.FACEBOOK fullscreen ad, treating it as interstitial or rewarded according to the
 * wrapper's AdFormat. Size, ad unit and placement come from the MediatorExtraData wrapper;
 * creative and request ids come from a NativeAdHolder. The holder extracts the creative id when
 * onAdLoaded runs. The markup, payload and VAST getters return null.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Facebook interstitial and rewarded adapter. The fullscreen activity names let the foreground
 * base class detect when the ad is showing.
 */
public class FacebookInterstitialAdapter extends ForegroundAdBase implements AdAdapter2 {

    public final MediatorExtraData adWrapper;
    public final NativeAdHolder adData;


    public FacebookInterstitialAdapter(Object adObject, List<String> fullscreenActivityNames, MediatorExtraData adWrapper, EventBus eventBus) {
        super(fullscreenActivityNames, eventBus);
        // Only a weak reference to the ad object goes to the base class, so the adapter does not
        // keep it alive.
        setHierarchyRef(new WeakReference<>(adObject));
        this.adWrapper = adWrapper;
        this.adData = new NativeAdHolder(adWrapper.getMediatorSdk(), adWrapper.getAdFormat(), ReflectionId.FACEBOOK_INTERSTITIAL);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public void onAdLoaded(Object adObj) {
        adData.extractCreativeId(new WeakReference<>(adObj));
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getMediatorSdk();
    }

    @Override
    public void release() {
        super.release();
        adData.clearData();
        adWrapper.release();
    }

    @Override
    public AdType getAdType() {
        // Any format other than REWARDED, including INTERSTITIAL, reports the interstitial JSON
        // type.
        return adWrapper.getAdFormat() == AdFormat.REWARDED ? AdType.REWARDED_AD_JSON : AdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public AdDataHolder getDataHolder() {
        return adData;
    }

    @Override
    public CreativeType getState() {
        return adData.getCreativeType();
    }

    @Override
    public String resolveAdId(Object adObject) {
        // A non-empty value from getCidIfSdkMatches wins. Otherwise the result falls back to the
        // creative id the holder extracted on load. The adObject argument is unused.
        if (!TextUtils.isEmpty(adWrapper.getCidIfSdkMatches(getMediatorSdk(), getAdSdk()))) {
            return adWrapper.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
        } else {
            return adData.getCreativeId();
        }
    }

    @Override
    public String getDataPayload() {
        return null;
    }

    @Override
    public String getHtml() {
        return null;
    }

    @Override
    public String getVastContent() {
        return null;
    }

    @Override
    public String getQueryId() {
        return adData.getRequestId();
    }

    @Override
    public AdSize getAdSize() {
        return adWrapper.getSizeConfig(adWrapper.getAdFormat());
    }

    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adWrapper.getBidResponse();
    }
}
