package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Facebook interstitial adapter. The fullscreen activity names let the foreground base class
 * detect when the ad is showing.
 */
public class FacebookInterstitialAdapter extends ForegroundAdBase implements AdAdapter2 {

    public final MediatorExtraData adWrapper;
    public final NativeAdHolder adData;


    public FacebookInterstitialAdapter(Object adObject, List<String> fullscreenActivityNames, MediatorExtraData adWrapper, EventBus eventBus) {
        super(fullscreenActivityNames, eventBus);
        // Only a weak reference to the ad object is kept in the hierarchy.
        setHierarchyRef(new WeakReference<>(adObject));
        this.adWrapper = adWrapper;
        this.adData = new NativeAdHolder(adWrapper.getSdkType(), AdFormat.INTERSTITIAL, ReflectionId.FACEBOOK_INTERSTITIAL);
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public void onPause() {
        adData.onPause();
    }

    @Override
    public void onAdLoaded(Object adObj) {
        adData.trackAdObject(new WeakReference<>(adObj));
    }

    @Override
    public AdSdk getAdNetwork() {
        return adWrapper.getSdkType();
    }

    @Override
    public void destroy() {
        // The base class is torn down first, then the metadata holder, then the wrapper.
        super.destroy();
        adData.release();
        adWrapper.release();
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public AdDataHolder getAdMetadata() {
        return adData;
    }

    @Override
    public CreativeType getCreativeType() {
        return adData.getCreativeType();
    }

    @Override
    public String getAdMarkup(Object adObject) {
        // A non-empty cid from the wrapper, returned only when its SDK matches, wins. An empty or
        // null cid falls back to the holder's markup.
        if (!TextUtils.isEmpty(adWrapper.getCidIfSdkMatches(getAdNetwork(), getSdk()))) {
            return adWrapper.getCidIfSdkMatches(getAdNetwork(), getSdk());
        } else {
            return adData.getAdMarkup();
        }
    }

    @Override
    public String getMarkupData() {
        return null;
    }

    @Override
    public String getContentUrl() {
        return null;
    }

    @Override
    public String getVastTag() {
        return null;
    }

    @Override
    public String getImpressionUrl() {
        // The impression value is the holder's request id, not a URL read from the ad.
        return adData.getRequestId();
    }

    @Override
    public AdSize getAdSession() {
        return adWrapper.getSizeConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getAdUnitId() {
        return adWrapper.getRequestId();
    }

    @Override
    public String getPlacementId() {
        return adWrapper.getBidResponse();
    }
}
