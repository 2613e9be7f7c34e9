/*
 * Converts an Audience Network native ad into a flat `JSONObject` of its texts, star rating and
 * image URLs. The `Object` overload dispatches to the most specific typed overload. A `NativeAd`
 * gets all base fields plus `creativeType`, any other `NativeAdBase` gets the base fields only,
 * and any other input yields null.
 */
package p.haeg.mediation;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdJsonMapper implements AdJsonConverter {

    public final JSONObject toJson(NativeAd nativeAd) throws JSONException {
        // Reuses the base mapping via the cast, then adds the one field only `NativeAd` exposes.
        JSONObject result = toJson((NativeAdBase) nativeAd);
        result.put("creativeType", nativeAd.getAdCreativeType());
        return result;
    }

    public final JSONObject toJson(NativeAdBase nativeAd) throws JSONException {
        JSONObject result = new JSONObject();

        // Image getters can return null, so a URL is read only when the image exists; putting a
        // null value leaves that key out of the result.
        result.put("icon", nativeAd.getAdIcon() != null ? nativeAd.getAdIcon().getUrl() : null);
        result.put("advertiser", nativeAd.getAdvertiserName());
        result.put("body", nativeAd.getAdBodyText());
        result.put("untrimmedBodyText", nativeAd.getAdUntrimmedBodyText());
        result.put("callToActionText", nativeAd.getAdCallToAction());
        result.put("headline", nativeAd.getAdHeadline());
        result.put("starRating", nativeAd.getAdStarRating());
        result.put("choicesIcon", nativeAd.getAdChoicesIcon() != null ? nativeAd.getAdChoicesIcon().getUrl() : null);
        result.put("choicesImageUrl", nativeAd.getAdChoicesImageUrl());
        result.put("choicesLinkUrl", nativeAd.getAdChoicesLinkUrl());
        result.put("choicesText", nativeAd.getAdChoicesText());
        result.put("coverImage", nativeAd.getAdCoverImage() != null ? nativeAd.getAdCoverImage().getUrl() : null);
        result.put("linkDescription", nativeAd.getAdLinkDescription());
        result.put("socialContext", nativeAd.getAdSocialContext());
        result.put("translation", nativeAd.getAdTranslation());
        result.put("promotedTranslation", nativeAd.getPromotedTranslation());
        result.put("sponsoredTranslation", nativeAd.getSponsoredTranslation());

        return result;
    }

    @Override
    public JSONObject toJson(Object nativeAd) throws JSONException {
        // `NativeAd` is tested first because it is also a `NativeAdBase`; swapping the branches
        // would silently drop `creativeType`.
        if (nativeAd instanceof NativeAd) {
            return toJson((NativeAd) nativeAd);
        } else if (nativeAd instanceof NativeAdBase) {
            return toJson((NativeAdBase) nativeAd);
        }
        return null;
    }

    @Override
    public JSONObject extractJson(Object object, AdDataHolder dataExtractor) {
        // The `object` argument is ignored; only holder data that is already a `JSONObject` is
        // returned, anything else gives null.
        if (dataExtractor.getData() instanceof JSONObject) {
            return (JSONObject) dataExtractor.getData();
        }
        return null;
    }
}
