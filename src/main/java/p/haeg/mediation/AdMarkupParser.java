/*
 * Pulls ad details out of a Chartboost ad object by reflection and exposes them through the
 * AdDataExtractor getters. extractCreativeId reads a string map found through the configured key
 * and depth. It sorts the markup into VAST, other markup or JSON-style data, and copies the ids,
 * app name, video link and description into fields. For JSON-style ads it also resolves a landing
 * page with a configured regex and packs the fields into jsonData. The fields are shared state:
 * the getters return whatever the last extraction left, and clearData resets them so extraction
 * can run again.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMarkupParser extends AdDataExtractor<Object> {
    public JSONObject jsonData;
    public String landingPage;
    public String creativeId;
    public String impressionId;

    public String vastContent;
    public String vastXml;
    public final RewardedConfigBase config;
    /**
     * Stays MRAID unless extraction finds VAST markup or a map with no markup entry; decoded
     * markup that is not VAST leaves it unchanged.
     */
    public AdDataType adType = AdDataType.MRAID;
    public String videoLink;
    public String description;
    public String appName;

    public AdMarkupParser(RewardedConfigBase config) {
        this.config = config;
    }

    /**
     * Looks up the value under the configured key and depth on ref; callers use the parent of the
     * match, not the matched string itself.
     */
    public final ReflectionResult2<String> fetchAdMarkup(ReflectionId reflectionId, Object ref) {
        RefStringConfigAdNetworksDetails adConfig = config.getAdMarkupConfig();
        return AdDataFactory.findByKey(reflectionId, ref, adConfig.getKey(), adConfig.getMd());
    }

    public void extractCreativeId(WeakReference<Object> storedAdRef) {
        // Runs at most once per cleared state, because a non-empty creativeId means the ad was
        // already parsed; a collected referent also stops here.
        if (storedAdRef.get() == null || (creativeId != null && !creativeId.isEmpty())) {
            return;
        }

        try {
            if (storedAdRef.get() != null) {
                // A referent of any other type throws ClassCastException, which the catch at the
                // end logs.
                Ad adObject = (Ad) storedAdRef.get();
                if (adObject != null) {
                    ReflectionResult2<String> fetcher = fetchAdMarkup(ReflectionId.UNCACHEABLE, adObject);
                    if (fetcher != null) {
                        Map<String, String> chartBoostAd = (Map<String, String>) fetcher.getParent();
                        if (chartBoostAd != null && !chartBoostAd.isEmpty()) {
                            if (chartBoostAd.containsKey("{% adm %}")) {
                                String content = chartBoostAd.get("{% adm %}");
                                // Empty markup returns before any id fields are read, so
                                // creativeId stays unset and a later call tries again.
                                if (content == null || content.isEmpty()) {
                                    return;
                                }
                                // A URL never reaches the decoder; in that case only the id fields
                                // below are filled.
                                if (!URLUtil.isValidUrl(content)) {
                                    String encoding = chartBoostAd.get("{% encoding %}");
                                    String markup = Base64Decoder.INSTANCE.decodeContent(encoding, content);
                                    if (!TextUtils.isEmpty(markup)) {
                                        // Only the leading characters decide the type: text
                                        // starting "<?xml" or "<VAST" becomes VAST, and anything
                                        // else is stored as vastContent.
                                        if (markup.startsWith("<?xml") || markup.startsWith("<VAST") || markup.startsWith("<vast")) {
                                            adType = AdDataType.VAST;
                                            vastXml = markup;
                                        } else {
                                            vastContent = markup;
                                        }
                                    }
                                }
                            } else {
                                // With no markup entry the map itself is the ad data, so the
                                // landing page is resolved from the same reflection result.
                                adType = AdDataType.JSON;
                                extractLandingPage(fetcher, adObject);
                            }

                            impressionId = chartBoostAd.get("{% impression_id %}");
                            creativeId = chartBoostAd.get("{% crid %}");
                            appName = chartBoostAd.get("{% app_name %}");
                            videoLink = chartBoostAd.get("{% video_link %}");
                            description = chartBoostAd.get("{% description %}");

                            // buildJsonData must come after the assignments above, because it
                            // copies the field values as they are at that moment.
                            if (AdDataType.JSON.equals(adType)) {
                                buildJsonData();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Resolves the object at the configured depth and turns it into a string. It keeps the first
     * regex match with its last character and every "link=" removed, so a match "link=abc&"
     * becomes "abc". A result with no path is fetched again first. Any failure, including a bad
     * pattern, leaves landingPage as it was.
     */
    public final void extractLandingPage(ReflectionResult2<String> fetcher, Object adObject) {
        try {
            RefStringConfigAdNetworksDetails landingPathConfig = config.getLandingPageConfig();
            if (fetcher.getPath() == null || fetcher.getPath().isEmpty()) {
                fetcher = fetchAdMarkup(ReflectionId.UNCACHEABLE, adObject);
            }
            if (fetcher == null) {
                return;
            }
            Object result = fetcher.resolveAtDepth(adObject, landingPathConfig.getMd());
            if (result == null) {
                return;
            }

            String landingPage = result.toString();
            if (landingPage.isEmpty()) {
                return;
            }


            Pattern pattern = Pattern.compile(landingPathConfig.getReg());
            Matcher matcher = pattern.matcher(landingPage);
            if (matcher.find()) {
                this.landingPage = matcher.group();
                this.landingPage = this.landingPage.substring(0, this.landingPage.length() - 1).replace("link=", "");
            }
        } catch (Exception ignored) {
        }
    }

    public void prepare() {
    }

    @Override
    public String getAdUnitId() {
        // Returns the decoded VAST markup, or null when the ad was not VAST.
        return vastXml;
    }

    @Override
    public String getPlacementId() {
        // Returns decoded markup that was not VAST, or null.
        return vastContent;
    }

    @Override
    public String getCreativeId() {
        // Never returns null: an unset or empty id becomes an empty string.
        if (TextUtils.isEmpty(creativeId)) {
            return "";
        }
        return creativeId;
    }

    @Override
    public AdDataType getAdFormatType() {
        return adType;
    }

    @Override
    public CreativeType getCreativeType() {
        // Any non-empty video link marks the creative as video; the markup type plays no part.
        if (TextUtils.isEmpty(videoLink)) {
            return CreativeType.UNKNOWN;
        } else {
            return CreativeType.VIDEO;
        }
    }

    @Override
    public Object getData() {
        // Only JSON-type ads expose data; VAST and MRAID return null even if jsonData was built
        // earlier.
        return AdDataType.JSON.equals(adType) ? jsonData : null;
    }

    @Override
    public void clearData() {
        // Clearing creativeId lets extractCreativeId run again instead of returning early.
        jsonData = null;
        vastContent = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    public final void buildJsonData() {
        // Builds a fresh object on each call. org.json's put drops a key whose value is null, so
        // fields that were not found are left out rather than stored as null. A JSONException is
        // caught, and the object keeps the keys added before it.
        jsonData = new JSONObject();
        try {
            jsonData.put("landingPage", landingPage);
            jsonData.put("video_link", videoLink);
            jsonData.put("creativeId", creativeId);
            jsonData.put("impressionId", impressionId);
            jsonData.put("description", description);
            jsonData.put("appName", appName);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }
}
