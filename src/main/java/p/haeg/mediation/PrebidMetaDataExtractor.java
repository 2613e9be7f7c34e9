/*
 * Holds the creative id, markup and data type of a Prebid winning bid that a subclass found. It
 * also offers the reflection helpers subclasses use: getResponseJson reads the raw response by
 * field name, and findExtraId reads an id from a map. Both search at the depth of the format's
 * Prebid config.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Reads the winning Prebid bid of a loaded ad: its creative id and markup, and from the markup
 * the ad's data type. Subclasses find the bid in their kind of ad object; the reflection depth
 * comes from the Prebid config of the ad's format.
 */
public abstract class PrebidMetaDataExtractor extends AdDataExtractor<String> {

    /**
     * The field of Prebid's network result that holds the raw bid response.
     */
    private static final String KEY_RESPONSE = "responseString";

    protected final AdNetworkParams adNetworkParams;
    /**
     * These start empty: no creative id, no markup and an UNKNOWN type, the same state that
     * clearData restores.
     */
    private String creativeId = "";
    private String adMarkup = null;
    private AdDataType adDataType = AdDataType.UNKNOWN;

    public PrebidMetaDataExtractor(AdNetworkParams adNetworkParams) {
        this.adNetworkParams = adNetworkParams;
    }

    /**
     * Finds the winning bid in the given ad and keeps its creative id and markup.
     */
    public abstract void extractWinningBid(WeakReference<Object> adView);

    public boolean hasWinningBid() {
        // An empty markup counts as no bid, just as a null one does.
        return adMarkup != null && !adMarkup.isEmpty();
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        // Null becomes an empty string, so getCreativeId never returns null.
        this.creativeId = creativeId == null ? "" : creativeId;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    /**
     * A markup holding a VAST document makes the ad VAST; any other markup is MRAID.
     */
    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
        // A null or empty markup leaves the earlier type unchanged. Example: "<VAST version=…>"
        // gives VAST, and "<div>ad</div>" gives MRAID.
        if (adMarkup != null && !adMarkup.isEmpty()) {
            adDataType = adMarkup.contains("<VAST") ? AdDataType.VAST : AdDataType.MRAID;
        }
    }

    public AdDataType getAdDataType() {
        return adDataType;
    }

    @Override
    public AdDataType getAdFormatType() {
        return adDataType;
    }

    @Override
    public String getData() {
        return adMarkup;
    }

    @Override
    public void clearData() {
        creativeId = "";
        adMarkup = null;
        adDataType = AdDataType.UNKNOWN;
    }

    /**
     * The Prebid config of the ad's format, or null when the config is of another type.
     */
    public AdJsonConfig getNetworkConfig() {
        Object config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PREBID, adNetworkParams.getMediatorExtraData().getAdFormat());
        return config instanceof AdJsonConfig ? (AdJsonConfig) config : null;
    }

    private Integer getMd() {
        AdJsonConfig config = getNetworkConfig();
        // Returns null, not zero, when there is no Prebid config, and that null is passed to the
        // reflection search as the depth.
        return config != null ? config.getAdNetworkDetails().getMd() : null;
    }

    /**
     * The raw bid response JSON kept in the ad, or null when none is found.
     */
    public String getResponseJson(WeakReference<?> adView) {
        Object ad = adView.get();
        if (ad == null) {
            return null;
        }
        Object response = ReflectionUtils3.findByKey(KEY_RESPONSE, ad, getMd());
        // Any non-string value found under the key gives null.
        return response instanceof String ? (String) response : null;
    }

    /**
     * The id a Prebid mediation adapter stored under key in a map of the ad, or null.
     */
    public String findExtraId(Object ad, String key) {
        // The id is taken from the map that holds the key, not from the found value. A key found
        // outside a map, or an id that is not a string, gives null.
        ReflectionResult2<String> result = AdDataFactory.findByKey(ReflectionId.UNCACHEABLE, ad, key, true, null, getMd());
        if (result == null || !(result.parent instanceof Map)) {
            return null;
        }
        Object id = ((Map<?, ?>) result.parent).get(key);
        return id instanceof String ? (String) id : null;
    }
}
