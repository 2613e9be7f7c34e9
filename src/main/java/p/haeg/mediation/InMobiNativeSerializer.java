package p.haeg.mediation;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobiNativeSerializer is responsible for serializing and providing JSON data for InMobiNative ads.
 * It implements the AdJsonConverter interface.
 */
public class InMobiNativeSerializer implements AdJsonConverter {

    /**
     * Serializes an ad object into a JSONObject.
     *
     * @param ad The ad object to serialize.
     * @return The serialized JSONObject.
     * @throws JSONException If an error occurs during serialization.
     */
    @Override
    public JSONObject toJson(Object ad) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Any other object type yields an empty JSON object rather than an error.
        if (ad instanceof InMobiNative) {
            InMobiNative nativeAd = (InMobiNative) ad;
            // JSONObject.put removes the key when the value is null, so missing fields are simply
            // absent from the result.
            jsonObject.put("ctaText", nativeAd.getAdCtaText());
            jsonObject.put("description", nativeAd.getAdDescription());
            jsonObject.put("iconUrl", nativeAd.getAdIconUrl());
            jsonObject.put("landingPage", nativeAd.getAdLandingPageUrl());
            jsonObject.put("title", nativeAd.getAdTitle());
        }
        return jsonObject;
    }

    /**
     * Retrieves JSON data from the ad holder.
     *
     * @param ad The ad object.
     * @param adHolder The AdDataHolder containing the ad data.
     * @return The JSON data extracted from the ad holder.
     */
    @Override
    public JSONObject extractJson(Object ad, AdDataHolder adHolder) {
        // Retrieve the data from the holder and check if it is a JSONObject
        if (adHolder.getData() instanceof JSONObject) {
            // Only an already-built JSONObject is returned; data of any other type, or null, gives
            // null.
            return (JSONObject) adHolder.getData();
        }
        return null; // Return null if the data is not a JSONObject
    }
}
