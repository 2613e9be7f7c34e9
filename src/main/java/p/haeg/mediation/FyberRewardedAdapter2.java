/*
 * Exposes a loaded rewarded VAST ad through AdAdapter2. Most values come from the ad data holder,
 * and identifiers and sizes come from the mediator extra data.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberRewardedAdapter2 extends ForegroundAdBase implements AdAdapter2 {

    public final MediatorExtraData adInfo;
    public final FyberAdData fyberAd;

    public FyberRewardedAdapter2(Object loadedAd, List<String> allowedActivities, MediatorExtraData result, FyberAdData fyberAd, EventBus bus) {
        super(allowedActivities, bus);
        // The loaded ad is held weakly as the hierarchy root for the base class.
        setHierarchyRef(new WeakReference<Object>(loadedAd));
        this.adInfo = result;
        this.fyberAd = fyberAd;
    }

    @Override
    public String resolveAdId(Object obj) {
        // The argument is ignored, and the creative id always comes from the data holder.
        return fyberAd.getCreativeId();
    }

    @Override
    public void release() {
        super.release();
        // The base release runs first, then the ad data and the mediator data are cleared.
        fyberAd.clearAd();
        adInfo.release();
    }

    public String getRequestId() {
        // Always returns null.
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    public void trackAdShown() {
        fyberAd.trackImpression();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getBiddingId() {
        return fyberAd.getBidId();
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return fyberAd;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDED_AD_VAST;
    }

    @Override
    public String getPlacementId() {
        if (adInfo.getAdObject() != null) {
            // The ad object is cast to String, so a non-String ad object throws
            // ClassCastException. The holder's placement id is used only when the ad object is
            // null.
            return (String) adInfo.getAdObject();
        }
        return fyberAd.getPlacementId();
    }

    @Override
    public String getHtml() {
        return fyberAd.getRenderUrl();
    }

    public String getMediaUrl() {
        return adInfo.getBidResponse();
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        // Gives the holder a weak reference to the loaded ad.
        fyberAd.attachAd(new WeakReference<Object>(loadedAd));
    }

    @Override
    public AdSize getAdSize() {
        return adInfo.getSizeConfig(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getMediatorSdk();
    }

}
