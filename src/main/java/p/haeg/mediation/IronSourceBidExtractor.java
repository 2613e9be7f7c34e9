/*
 * Collects an ironSource interstitial's creative id and raw JSON from whatever object it is
 * handed, unwrapping a WeakReference first. extractCreativeId may run on several sources, and each
 * call fills only what is still null. Results therefore build up until clearData resets both, and
 * getAdFormatType turns to JSON once adData is set.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an ironSource interstitial from the object it is given (the ironSource SDK object, or
 * later the ad's activity): the creative id through the config's cid lookups, and the ad's JSON
 * through its "raw" lookup, the string found under the raw key.
 */
public class IronSourceBidExtractor extends AdDataExtractor<Object> {

    public final IronSourceInterstitialConfig config;
    public final AdNetworkParams adNetworkParams;
    public String creativeId = null;
    public JSONObject adData = null;

    public IronSourceBidExtractor(IronSourceInterstitialConfig config, AdNetworkParams adNetworkParams) {
        this.config = config;
        this.adNetworkParams = adNetworkParams;
    }

    /**
     * Reads what is still missing; a value found once is kept until clearData.
     */
    @Override
    public String extractCreativeId(Object objectToSearchIn) {
        // A collected referent is treated like a null source.
        Object source = objectToSearchIn instanceof WeakReference ? ((WeakReference<?>) objectToSearchIn).get() : objectToSearchIn;
        if (source == null || config == null) {
            // With nothing to search or no config, the id found so far is returned, which may be
            // null.
            return creativeId;
        }
        MediatorExtraData extraData = adNetworkParams.getMediatorExtraData();
        if (creativeId == null) {
            // The cid lookup uses the ad network's SDK, while the raw search below uses the
            // mediator's SDK.
            creativeId = config.resolveCid(source, extraData.getAdNetworkSdk(), AdFormat.INTERSTITIAL);
        }
        RefStringConfigAdNetworksDetails raw = config.getRawConfig();
        // Found text that is not valid JSON is logged and leaves adData null, so a later call
        // searches again.
        if (adData == null && raw != null) {
            ReflectionResult2<String> result = AdDataFactory.findByKey(ReflectionId.UNCACHEABLE, source, raw.getKey(), false, raw.getMl(), raw.getActualMd(extraData.getMediatorSdk(), AdFormat.INTERSTITIAL));
            if (result != null) {
                try {
                    adData = new JSONObject(result.getValue());
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        }
        // Null, not "", while nothing has been found; getCreativeId maps that to "".
        return creativeId;
    }

    @Override
    public String getCreativeId() {
        return creativeId != null ? creativeId : "";
    }

    @Override
    public Object getData() {
        return adData;
    }

    /**
     * JSON once the ad's JSON is found; unknown before.
     */
    @Override
    public AdDataType getAdFormatType() {
        return adData != null ? AdDataType.JSON : AdDataType.UNKNOWN;
    }

    @Override
    public AdType getNetworkDetails() {
        return AdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public String getPlacementId() {
        // Taken from the params on each call, never from the searched object.
        return adNetworkParams.getAdUnitKey();
    }

    @Override
    public void clearData() {
        creativeId = null;
        adData = null;
    }
}
