/*
 * Reads the server data of an IronSource rewarded ad and extracts its creative id and whether it
 * carries video. loadCreative fetches the data once. It takes it either from the cached IronSource
 * SDK object or, for other mediators, from a keyed reflection search configured by the
 * RewardedConfig4 manager. It then parses the data as JSON, turning the URL-encoded adMarkup into
 * a nested object. The first bid's creative id and video flags are kept in fields that the getters
 * read until clearData resets them.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedAd extends AdDataExtractor<Object> {

    /**
     * Supplies the key template and metadata for the keyed search. refresh reloads it from
     * AdConfigManager.
     */
    public RewardedConfig4 manager;
    public JSONObject serverData;
    public String creativeId = null;
    public boolean hasVideo = false;
    public final String placementId;
    public final AdSdk sdk;
    public final AdFormat format;

    public IronSourceRewardedAd(RewardedConfig4 manager, AdSdk sdk, AdFormat format, String placementId) {
        this.manager = manager;
        this.sdk = sdk;
        this.format = format;
        this.placementId = placementId;
    }

    public void loadCreative(WeakReference<Object> adInstance) {

        // Runs only while no server data is held, so later calls reuse the first result until
        // clearData is called.
        if (serverData == null) {
            String adData = null;

            if(sdk == AdSdk.IRONSOURCE){
                // For the IronSource SDK itself, the AdData object is found from the cached SDK
                // object. If none is found, nothing is stored and a later call tries again.
                AdData adDataInstance = ReflectionUtils3.resolve(AdData.class, IronSourceReflectionCache.getInstance().getSdkObject(), 3);
                if(adDataInstance == null){
                    return;
                }
                adData = adDataInstance.getServerData();
            }else{
                // The config key is a format template filled with placementId. For example, a
                // template "%s_data" with placement "abc" gives "abc_data".
                String key = String.format(manager.getRawDetails().getKey(), placementId);
                ReflectionResult2<String> adDataResult = AdDataFactory.findByKey(ReflectionId.IRONSOURCE_REWARDED_CID, adInstance.get(), key, manager.getRawDetails().getActualMd(sdk, format));

                if (adDataResult != null) {
                    adData = adDataResult.getValue();
                }

            }
            // Null or empty data leaves serverData null, so the next call searches again.
            if (!TextUtils.isEmpty(adData)) {
                try {
                    // serverData is set before adMarkup is parsed. If a later step throws, the
                    // partly parsed object stays and no later call retries.
                    serverData = new JSONObject(adData);
                    String adMarkup = serverData.optString("adMarkup", "");
                    // adMarkup is URL-decoded, reparsed, and put back into serverData in place of
                    // the string. A missing adMarkup gives "", which fails to parse as JSON and
                    // ends in the catch.
                    adMarkup = URLDecoder.decode(adMarkup, "utf-8");
                    serverData.put("adMarkup", new JSONObject(adMarkup));
                    // seatbid is read as an object holding a "bid" array, and only the first bid
                    // is used.
                    if (serverData.getJSONObject("adMarkup").has("seatbid") && serverData.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {
                        JSONArray bids = serverData.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");
                        if (bids.length() > 0) {
                            JSONObject bid = bids.getJSONObject(0);
                            // Prefers "creativeId" and otherwise reads "crid". When neither key
                            // exists, optString yields "".
                            creativeId = bid.optString(bid.has("creativeId") ? "creativeId" : "crid");

                            parseVideoFlags(bid);
                        }
                    }

                } catch (JSONException | UnsupportedEncodingException e) {
                    ErrorLogger.logException(e);
                }
            }
        }
    }

    /**
     * The extractors' entry point: reads the server data of the object given, or of the object a
     * WeakReference holds.
     */
    @Override
    public String extractCreativeId(Object objectToSearchIn) {
        loadCreative(objectToSearchIn instanceof WeakReference ? (WeakReference<Object>) objectToSearchIn : new WeakReference<>(objectToSearchIn));
        return creativeId;
    }

    /**
     * The server data is JSON once it is read.
     */
    @Override
    public AdDataType getAdFormatType() {
        return serverData != null ? AdDataType.JSON : AdDataType.UNKNOWN;
    }

    /**
     * hasVideo is set when any videoSource value is a non-empty string or is not a string at all;
     * only clearData resets it to false.
     */
    public final void parseVideoFlags(JSONObject bid) {
        try {
            // A missing ext, videoData or videoSource throws, is logged and leaves hasVideo
            // unchanged. For example, {"url":""} keeps it false, while {"url":"x"} or {"len":5}
            // sets it true.
            JSONObject videoSouce = bid.getJSONObject("ext").getJSONObject("videoData").getJSONObject("videoSource");
            Iterator<String> iterator = videoSouce.keys();
            while (iterator.hasNext()) {
                Object next = videoSouce.get(iterator.next());
                if(next instanceof String){
                    if(!((String) next).isEmpty()) {
                        hasVideo = true;
                    }
                }else{
                    hasVideo = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void refresh() {
        initManager();
    }

    @Override
    public CreativeType getCreativeType() {
        // Reports VIDEO only after parseVideoFlags has found a video source, and UNKNOWN
        // otherwise, including before anything is loaded.
        return hasVideo ? CreativeType.VIDEO : CreativeType.UNKNOWN;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public AdType getNetworkDetails() {
        return AdType.REWARDED_AD_JSON;
    }

    @Override
    public Object getData() {
        return serverData;
    }

    @Override
    public void clearData() {
        // Resetting serverData lets the next loadCreative call load again.
        serverData = null;
        creativeId = null;
        hasVideo = false;
    }

    public final void initManager(){
        manager = (RewardedConfig4) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }
}
