/*
 * Adapts an ad object from the IronSource path to the AdAdapter2 contract. Creative, placement and
 * network details come from adObjectHolder, while the ad unit id, format name and mediator come
 * from adUnitInfo. The constructor keeps the ad itself only as a weak hierarchy reference.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Wraps one ad object by weak reference together with its holder and unit info; the mediator
 * reported by getMediatorSdk comes from the unit info, while getAdSdk is fixed.
 */
public class IronSourceAdWrapper extends ForegroundAdBase implements AdAdapter2 {
    public final boolean isBiddingAd;
    public final AdDataExtractor<Object> adObjectHolder;
    public final MediatorExtraData adUnitInfo;

    public IronSourceAdWrapper(Object ad, List<String> whiteList, MediatorExtraData extractedAdInfo, EventBus eventBus, AdDataExtractor<Object> adHolder, boolean isBiddingAd) {
        super(whiteList, eventBus);
        setHierarchyRef(new WeakReference<>(ad));
        this.adUnitInfo = extractedAdInfo;
        this.adObjectHolder = adHolder;
        this.isBiddingAd = isBiddingAd;
    }

    /**
     * Ready whenever the mediator is IRONSOURCE or LEVELPLAY; for any other mediator, only a
     * bidding ad counts as ready.
     */
    @Override
    public boolean isReady() {
        boolean isReady = false;
        if (getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY)
            return true;
        if (isBiddingAd) {
            isReady = true;
        }
        return isReady;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public CreativeType getState() {
        return adObjectHolder.getCreativeType();
    }


    @Override
    public String getAdUnitId() {
        return adUnitInfo.getAdUnitId();
    }

    public String getAdSourceName() {
        return null;
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return adObjectHolder;
    }

    @Override
    public AdType getAdType() {
        return adObjectHolder != null ? adObjectHolder.getNetworkDetails() : null;
    }


    public String getNetworkVersion() {
        return null;
    }

    /**
     * The adObject argument is not used; the id comes from the holder, or is empty when there is
     * no holder.
     */
    @Override
    public String resolveAdId(Object adObject) {
        return adObjectHolder != null ? adObjectHolder.getCreativeId() : "";
    }

    @Override
    public String getPlacementId() {
        return adObjectHolder != null ? adObjectHolder.getPlacementId() : null;
    }

    public String getAdNetworkName() {
        return null;
    }

    public String getAdFormatName() {
        return adUnitInfo.getAdFormat().name();
    }

    /**
     * Always asks for the REWARDED size config, whatever format the unit info holds.
     */
    @Override
    public AdSize getAdSize() {
        return adUnitInfo.getSizeConfig(AdFormat.REWARDED);
    }

    /**
     * Hands the holder a weak reference to the loaded ad so it can extract the creative id.
     */
    @Override
    public void onAdLoaded(Object adObject) {
        adObjectHolder.extractCreativeId(new WeakReference(adObject));
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adUnitInfo.getMediatorSdk();
    }

    /**
     * adUnitInfo is dereferenced without a null check here and in several getters, so the
     * constructor needs a non-null one.
     */
    @Override
    public void release() {
        super.release();
        if (adObjectHolder != null)
            adObjectHolder.clearData();
        adUnitInfo.release();
    }
}
