/*
 * Holds the data for an IronSource interstitial ad shown in the foreground, with most lookups
 * delegated to an AdDataExtractor. Ad unit id, bid response and size come from the mediator data.
 * Placement id, ad type, creative id and extracted ad unit id come from the extractor, and each is
 * null when there is no extractor. On load, the extractor reads the creative id from the current
 * activity. release clears the extractor's data and releases the mediator data.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class IronSourceInterstitialAdapter2  extends ForegroundAdBase implements AdAdapter2 {

    public final AdDataExtractor<Object> dataExtractor;
    public final MediatorExtraData ad;
    /**
     * When true, isAdSupported accepts the ad whatever the mediator SDK is.
     */
    public final boolean forceAllowed;

    public IronSourceInterstitialAdapter2(Object adObject, List<String> pckNames, MediatorExtraData ad, AdDataExtractor<Object> dataExtractor, EventBus eventBus, boolean forceAllowed) {
        super(pckNames, eventBus);
        setHierarchyRef(new WeakReference<Object>(adObject));
        this.ad = ad;
        this.dataExtractor = dataExtractor;
        this.forceAllowed = forceAllowed;
    }

    public boolean isAdSupported() {
        // True when the mediator is IronSource or LevelPlay, or when forced.
        return (getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || forceAllowed);
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    public String getExtractedAdUnitId() {
        return dataExtractor != null ? dataExtractor.getAdUnitId() : null;
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return dataExtractor;
    }

    public String getAdMarkup() {
        return null;
    }

    public String getBidResponse() {
        return ad.getBidResponse();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // With no activity nothing is extracted, and resolveAdId returns whatever the extractor
        // already holds.
        if (getActivity() != null) {
            if (dataExtractor != null) {
                // The activity is passed by weak reference, so the extractor does not keep it
                // alive.
                dataExtractor.extractCreativeId(new WeakReference<>(getActivity()));
            }
        }
    }

    @Override
    public AdSize getAdSize() {
        return ad.getSizeConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return ad.getMediatorSdk();
    }

    /**
     * Fixed to IRONSOURCE, while getMediatorSdk reports the mediating SDK from the ad data.
     */
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public AdType getAdType() {
        return dataExtractor != null ? dataExtractor.getNetworkDetails() : null;
    }

    @Override
    public String getPlacementId() {
        return dataExtractor != null ? dataExtractor.getPlacementId() : null;
    }

    @Override
    public String resolveAdId(Object object) {
        return dataExtractor != null ? dataExtractor.getCreativeId() : null;
    }

    public String getAdDisplayName() {
        return null;
    }

    @Override
    public void release() {
        super.release();
        if (dataExtractor != null) {
            dataExtractor.clearData();
        }
        ad.release();
    }
}
