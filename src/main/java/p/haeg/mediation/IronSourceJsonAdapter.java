/*
 * Turns an ironSource interstitial into checkable data by reading an AdDataExtractor that sits on
 * the network params as their ad controller. The constructor builds the interstitial config
 * statically, then hands the loaded ad and mediator data to onAdRendered with a DataEnricher.
 * bindAd wraps the ad in an IronSourceInterstitialAdapter2 over that same extractor. extractAdData
 * and transformAd both yield the extractor's data, and toJson passes it on only when it is a
 * JSONObject. A subclass that overrides extractAdData also changes transformAd, which calls it.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Handler of an ironSource interstitial whose creative is JSON: the extractor's JSON is checked
 * against the block list when the ad loads and when it shows.
 */
public class IronSourceJsonAdapter extends AdNetworkAdapter2 {

    public IronSourceJsonAdapter(AdNetworkParams params) {
        super(params, createConfigHolder(params), false);
        // This runs inside the constructor, so any subclass override it reaches runs before the
        // subclass constructor body; IronSourceMarkupAdapter declares no fields, so its override
        // is unaffected.
        onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), new DataEnricher());
    }

    /**
     * Static because it is called inside the super(...) arguments.
     */
    public static AdConfigHolder createConfigHolder(AdNetworkParams params) {
        // Both trailing FeaturesParams arguments are null, and the activity names come from the
        // same resolver that bindAd hands to the wrapper.
        return new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.IRONSOURCE,
                AdNetworkSdkResolver.INSTANCE.getActivityNames(),
                AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null,
                null));
    }

    /**
     * The extractor the factory filled, or null.
     */
    public final AdDataExtractor<?> getExtractor() {
        AdDataHolder<?> holder = getNetworkParams().getAdController();
        // Any other holder type, or none, gives null, which callers here either check or pass on.
        return holder instanceof AdDataExtractor ? (AdDataExtractor<?>) holder : null;
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData extraData) {
        // The unchecked cast changes only the static type; a null extractor reaches the wrapper
        // unchanged.
        adWrapper = new IronSourceInterstitialAdapter2(loadedAd, AdNetworkSdkResolver.INSTANCE.getActivityNames(), extraData, (AdDataExtractor<Object>) getExtractor(), getEventDispatcher(), false);
    }

    @Override
    public Object extractAdData(Object data, String scriptURl) {
        AdDataExtractor<?> extractor = getExtractor();
        // The incoming data and script URL are ignored, so the result depends only on what the
        // extractor already holds.
        return extractor != null ? extractor.getData() : null;
    }

    @Override
    public Object transformAd(Object obj) {
        // Going through extractAdData lets a subclass override, such as the markup merge, also
        // shape the transformed ad.
        return extractAdData(obj, null);
    }

    @Override
    public JSONObject toJson(Object adData) {
        return adData instanceof JSONObject ? (JSONObject) adData : null;
    }
}
