/*
 * Holds an ad network's settings parsed from a JSON object and resolves a cid value at runtime.
 * The load methods each read one key of the json field through Gson into a public field, and
 * loadAll runs them in a fixed order. resolveCid takes the instance lock and queries
 * AdDataFactory.findByKey with the key, ml and md of currentCid, which it reassigns as it walks
 * cidList. Loading must happen before resolveCid, because cidList stays null until loadCidList
 * runs.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Base config of an ad network: parses the cid, webview, endpoint, prebid and IAB auction id entries
public abstract class AdConfigBase extends PlayerConfigHolder implements AdAdapter3 {

    /**
     * Source for every load method; each lookup uses opt methods, so a missing key gives null
     * instead of an exception.
     */
    public JSONObject json = new JSONObject();
    /**
     * Used only when retrying the previously matched currentCid; each fresh candidate from cidList
     * is queried with UNCACHEABLE instead.
     */
    public final ReflectionId cacheMode;
    public RefStringConfigAdNetworksDetails iabAuctionId;
    public RefGenericConfigAdNetworksDetails endpointConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public List<RefStringConfigAdNetworksDetails> cidList;
    /**
     * resolveCid assigns this under the instance lock while getCurrentCid reads it without
     * locking; volatile makes that read see the latest assignment.
     */
    public volatile RefStringConfigAdNetworksDetails currentCid;
    public AdParams prebid = new AdParams();
    public List<RefStringConfigAdNetworksDetails> iabAuctionIdList = new ArrayList<>();
    public RefJsonConfigAdNetworksDetails jsonConfig;
    public final Gson gson = new GsonBuilder().create();

    /**
     * Only stores the cache mode; nothing is parsed here.
     */
    public AdConfigBase(ReflectionId ref, JSONObject json, String configKey) {
        super(json, configKey);
        this.cacheMode = ref;
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType, PlayerConfigOwner owner) {
        return findPlayerConfig(adDataType, owner);
    }

    //tries the last matching cid config first, then each configured one, and returns the first value containing its key
    public String resolveCid(Object placementId, AdSdk sdk, AdFormat adFormat) {
        synchronized (this) {
            if (currentCid != null) {
                // Raw data is cleared before the retry, so a failed lookup does not leave the
                // previous value attached to this entry.
                currentCid.setCidRawData(null);
                ReflectionResult2<String> cidReflectionResult = fetchCidResponse(cacheMode, placementId, sdk, adFormat);
                if (isValidResponse(cidReflectionResult)) {
                    currentCid.setCidRawData(cidReflectionResult.getValue());
                    return cidReflectionResult.getValue();
                }
            }
            // Each entry becomes currentCid before the lookup because fetchCidResponse and
            // isValidResponse both read currentCid rather than taking the entry as an argument.
            for (RefStringConfigAdNetworksDetails element : cidList) {
                currentCid = element;
                ReflectionResult2<String> cidReflectionResult = fetchCidResponse(ReflectionId.UNCACHEABLE, placementId, sdk, adFormat);
                if (isValidResponse(cidReflectionResult)) {
                    currentCid.setCidRawData(cidReflectionResult.getValue());
                    return cidReflectionResult.getValue();
                }
            }
            // When nothing matches, currentCid is left as the last entry tried, or unchanged with
            // its raw data cleared if cidList is empty.
            return null;
        }
    }

    /**
     * currentCid must be non-null here; its key, ml and md for the given SDK and format drive the
     * lookup.
     */
    public final ReflectionResult2<String> fetchCidResponse(ReflectionId ref, Object placementId, AdSdk sdk, AdFormat adFormat) {
        return AdDataFactory.findByKey(ref, placementId, currentCid.getKey(), false,
                currentCid.getMl(), currentCid.getActualMd(sdk, adFormat));
    }

    public final boolean isValidResponse(ReflectionResult2<String> cidReflectionResult) {
        if (cidReflectionResult != null) {
            String cidResult = cidReflectionResult.getValue();
            // A value counts only if it contains the entry's own key, for example key abc with
            // value x=abc;y=1 is accepted, while an empty value or one without abc is rejected.
            return !TextUtils.isEmpty(cidResult) && cidResult.contains(currentCid.getKey());
        } else {
            return false;
        }
    }

    public RefStringConfigAdNetworksDetails getCurrentCid() {
        return currentCid;
    }

    public List<RefStringConfigAdNetworksDetails> getCidList() {
        return cidList;
    }

    @Override
    public AdParams getAdParams() {
        return prebid;
    }

    public RefGenericConfigAdNetworksDetails getEndpointConfig() {
        return endpointConfig;
    }

    public List<RefStringConfigAdNetworksDetails> getIabAuctionIdList() {
        return iabAuctionIdList;
    }

    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return jsonConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }


    //methods for loading configurations values
    public final void loadIabAuctionId() {
        JSONObject iabId = json.optJSONObject("iab_auction_id");
        if (iabId != null) {
            iabAuctionId = gson.fromJson(iabId.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }


    public void loadCidList() {
        // Each call replaces the list; if a JSONException occurs partway, entries parsed before it
        // are kept and the rest are dropped.
        cidList = new ArrayList<>();
        JSONArray cidJsonArray = json.optJSONArray("cid");
        if (cidJsonArray != null) {
            try {
                for (int i = 0; i < cidJsonArray.length(); i++) {
                    cidList.add(gson.fromJson(cidJsonArray.getJSONObject(i).toString(), RefStringConfigAdNetworksDetails.class));
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }


    public void loadEndpointConfig() {
        JSONObject epJsonObject = json.optJSONObject("ep");
        if (epJsonObject == null) {
            // A missing ep key gives an empty default object, so getEndpointConfig is non-null
            // once this has run.
            endpointConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            endpointConfig = gson.fromJson(epJsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadIabAuctionIdList() {
        iabAuctionIdList = new ArrayList<>();
        JSONArray iabAuctionIdListArray = json.optJSONArray("iab_auction_id_l");
        if (iabAuctionIdListArray == null) {
            // Without the list key the list holds the single iabAuctionId, which is null if
            // loadIabAuctionId found nothing or has not run yet.
            iabAuctionIdList.add(iabAuctionId);
        } else {
            try {
                for (int i = 0; i < iabAuctionIdListArray.length(); i++) {
                    iabAuctionIdList.add(gson.fromJson(iabAuctionIdListArray.getJSONObject(i).toString(), RefStringConfigAdNetworksDetails.class));
                }
            } catch (JSONException e) {
                // On a parse failure the entries already added stay, followed by the single
                // iabAuctionId as a fallback.
                iabAuctionIdList.add(iabAuctionId);
            }
        }
    }

    /**
     * loadIabAuctionId must run before loadIabAuctionIdList, because the list falls back to the
     * single value.
     */
    public void loadAll() {
        loadCidList();
        loadWebViewConfig();
        loadEndpointConfig();
        loadPrebid();
        loadIabAuctionId();
        loadIabAuctionIdList();
    }

    public final void loadPrebid() {
        JSONObject prebidConfigObj = json.optJSONObject("prebid");
        // Without a prebid key the default AdParams built at field initialization is kept.
        if (prebidConfigObj != null) {
            prebid = gson.fromJson(prebidConfigObj.toString(), AdParams.class);
        }
    }

    public void loadWebViewConfig() {
        JSONObject webViewJsonObject = json.optJSONObject("wv");
        if (webViewJsonObject == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(webViewJsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
