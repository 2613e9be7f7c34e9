/*
 * Each builder assembles a fresh JSONObject from the field values at call time, so a setter called
 * later changes only later payloads. buildBaseJson is the core of buildRequest, buildRequestBody
 * and the event builders. It nests buildMetaJson under "meta", and both take the creative id from
 * buildCreativeId. Session-derived fields are filled by initFromSdk, which the constructors call
 * (the boolean one only when asked) and refresh calls again. The builders that catch JSONException
 * log it and return what they had; buildRequestBody and buildDataEnvelope pass it to the caller.
 */
package p.haeg.mediation;

import android.net.Uri;
import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.unity.mediation.AHUnityMediators;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable bag of impression and ad metadata that every builder below serializes into JSON
 * payloads. Fields are public and mostly nullable; org.json drops a key whose value is null, so
 * unset fields simply vanish from the output.
 */
public class AdRequestPayload {
    public String hostname;
    public AdFormat adFormat;
    public AdFormat primaryAdFormat;
    public AdType adFormatConfig;
    public String bundleVersion;
    public String genCid;
    public String loaderTag;
    public String tag;
    public String location;
    public String html;
    public JSONObject content;

    public JSONArray urls;
    public AdSdk adSdk;
    public AdSdk mediatorSdk;
    public String customId;
    public String queryId;
    public String hbBidder;
    public String hbVendor;
    public Double hbCpm;
    public String hbCid;
    public String hbCurrency;

    /**
     * Fixed at construction and never reassigned; a copy gets a fresh id unless one is passed in.
     */
    public final UUID impressionId;
    public String dataPayload;

    public ErrorType adType;
    public JSONObject extraData;

    public String clientVersion;
    public String unityVersion;
    public String configVersion;
    public Long bdTimestamp;
    public String accountType;
    public String blockListVersion;
    public String responseType;
    public Integer redirectType;
    public JSONArray yieldGroupIds;
    public boolean ebdaMarked;
    public boolean ebdaEnabled;
    public boolean afcEnabled;
    public String cdn;
    public String apiKey;
    public String adUnit;
    public String biddingId;
    public String autoplayValue;
    public String lineItemId;
    public String destination;
    public String bidderDomain;
    public String bidCreativeId;
    public String userAgent;
    public Integer width;
    public Integer height;
    public String sdkTestId;
    public String sdkTestGroup;
    public Long sdkTestAgeInHours;
    public Long sdkTestStartTimestamp;
    public Long sdkLastTimeRequest;

    /**
     * With false only the impression id is set, so session-derived fields such as apiKey, hostname
     * and userAgent stay null until refresh() or initFromSdk() runs.
     */
    public AdRequestPayload(boolean buildImpressionUid) {
        // Drawn before any session field is loaded, so even an object built with false has its own
        // id.
        this.impressionId = UUID.randomUUID();
        if (buildImpressionUid) {
            initFromSdk();
        }
    }

    public AdRequestPayload(AdRequestPayload data) {
        this(data, UUID.randomUUID());
    }

    /**
     * Copies only the ad identity, markup and header-bidding fields; bid-block info, test fields,
     * extraData, dataPayload and flags are not carried over, and session fields are reloaded by
     * initFromSdk().
     */
    public AdRequestPayload(AdRequestPayload data, UUID newUUID) {
        this.impressionId = newUUID;
        this.customId = data.customId;
        this.adUnit = data.adUnit;
        this.queryId = data.getQueryId();
        this.width = data.width;
        this.height = data.height;
        this.adFormat = data.adFormat;
        this.primaryAdFormat = data.primaryAdFormat;
        this.adFormatConfig = data.adFormatConfig;
        this.mediatorSdk = data.mediatorSdk;
        this.adSdk = data.adSdk;
        this.biddingId = data.biddingId;
        this.tag = data.tag;
        this.loaderTag = data.loaderTag;
        this.html = data.html;
        // content and urls are shared references, not copies, so changing the JSON inside one
        // object also changes what the other sends.
        this.content = data.content;
        this.urls = data.urls;
        this.location = data.location;
        this.hbBidder = data.hbBidder;
        this.hbVendor = data.hbVendor;
        this.hbCpm = data.hbCpm;
        this.hbCurrency = data.hbCurrency;
        this.hbCid = data.hbCid;
        // Runs after the copied fields are set and writes none of them, so the copy keeps its ad
        // fields. The session and block-list fields are read afresh, and the test fields only
        // while a test is active.
        initFromSdk();
    }

    public AdRequestPayload(String adUnit, AdSdk adSdk) {
        this.impressionId = UUID.randomUUID();
        // Only adUnit and adSdk come from the arguments; every other ad field starts null.
        this.adUnit = adUnit;
        this.adSdk = adSdk;
        initFromSdk();
    }

    /**
     * Returns an empty string for a null SDK so version keys can be written without a null check.
     */
    public final String getSdkVersion(AdSdk sdk) {
        if (sdk == null) {
            return "";
        }
        // Read on each call, so a payload reports the version registered when it is built rather
        // than when this object was created.
        return AdConfigManager.getDefaultInstance().getAdapterVersion(sdk);
    }

    /**
     * Builds a time-limit event. The event type is set only for INTERSTITIAL and REWARDED primary
     * formats; other formats, or a null primary format, leave eventType and isSilent out. On a
     * JSON error the partly filled object is still returned.
     */
    public JSONObject buildTimeLimitEvent(long value) {
        // If buildBaseJson itself throws, this empty object is what the method returns; a later
        // failure returns the base fields already written.
        JSONObject event = new JSONObject();
        try {
            event = buildBaseJson();
            putCommonFields(event);
            if (primaryAdFormat != null) {
                switch (primaryAdFormat) {
                    case INTERSTITIAL:
                        // A non-null primary format that is neither case, such as AdFormat.BANNER,
                        // writes no eventType but still reaches the isSilent check below; only a
                        // null format skips both.
                        event.put("eventType", EventType.INTERSTITIAL_TIME_LIMIT.getValue());
                        break;
                    case REWARDED:
                        event.put("eventType", EventType.REWARDED_TIME_LIMIT.getValue());
                        break;
                    default:
                        break;
                }
                // isSilent reports the config silent-mode flag only when the interstitial cache
                // marks this format silent; otherwise it is false.
                if (AdQualitySdkManager.INSTANCE.getInterstitialCache().isSilent(primaryAdFormat)) {
                    event.put("isSilent", AdSdkManager.getAbTestConfig().isSilent());
                } else {
                    event.put("isSilent", false);
                }
            }
            // eventValue is written for every format, including a null primary format.
            event.put("eventValue", value);
            // Unity payloads drop the html and tag markup that putCommonFields added.
            if (adSdk != null && adSdk == AdSdk.UNITY) {
                event.remove("html");
                event.remove("tag");
            }
        } catch (JSONException e) {
            // Logged and not rethrown, so callers always get an object back, never null.
            ErrorLogger.logException(e);
        }
        return event;
    }

    /**
     * Same layout as the time-limit event, but silence is checked against the click-threshold
     * feature and eventValue is an object of click counts.
     */
    public JSONObject buildClickThresholdEvent(ClickThresholdData.ClickThresholdItem clickThresholdItem) {
        JSONObject event = new JSONObject();
        try {
            event = buildBaseJson();
            putCommonFields(event);
            if (primaryAdFormat != null) {
                switch (primaryAdFormat) {
                    case INTERSTITIAL:
                        event.put("eventType", EventType.INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING.getValue());
                        break;
                    case REWARDED:
                        event.put("eventType", EventType.REWARDED_CLICKS_THRESHOLD_BLOCKING.getValue());
                        break;
                    default:
                        break;
                }
                if (AdQualitySdkManager.INSTANCE.getClickThreshold().isSilent(primaryAdFormat)) {
                    event.put("isSilent", AdSdkManager.getAbTestConfig().isSilent());
                } else {
                    event.put("isSilent", false);
                }
            }
            JSONObject eventValue = new JSONObject();
            // The item must be non-null; a null item throws NullPointerException here, which the
            // JSONException handler does not catch.
            eventValue.put("clicks", clickThresholdItem.getNumberOfUserClicks());
            eventValue.put("minDisplayTime", clickThresholdItem.getMinDisplayTime());
            eventValue.put("actualNumberOfClicks", clickThresholdItem.getActualNumberOfClicks());
            event.put("eventValue", eventValue);
            if (adSdk != null && adSdk == AdSdk.UNITY) {
                event.remove("html");
                event.remove("tag");
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return event;
    }

    /**
     * Starts from the time-limit event and then overwrites isSilent, using the pixel cache, and
     * eventValue. A null primary format keeps whatever isSilent the base event produced, which is
     * none at all.
     */
    public JSONObject buildHighCpmEvent(RevenueTracker.HighCpmIncidentInfo tag) {
        JSONObject event = new JSONObject();
        try {
            // Reuses the time-limit event with the tag's timeout. eventType is therefore
            // INTERSTITIAL_TIME_LIMIT or REWARDED_TIME_LIMIT, and the markup keys and the Unity
            // stripping come from there. Errors inside that call are already caught there.
            event = buildTimeLimitEvent(tag.getTimeout());
            if (primaryAdFormat != null) {
                // The pixel cache's setting replaces the isSilent that the time-limit event took
                // from the interstitial cache.
                if (AdQualitySdkManager.INSTANCE.getPixelCache().isSilent(primaryAdFormat)) {
                    event.put("isSilent", AdSdkManager.getAbTestConfig().isSilent());
                } else {
                    event.put("isSilent", false);
                }
            }
            JSONObject eventValue = new JSONObject();
            eventValue.put("timeout", tag.getTimeout());
            eventValue.put("highCpmThreshold", tag.getHighCpmLimit());
            eventValue.put("revenue", tag.getRevenue());
            eventValue.put("currency", tag.getCurrency());
            // Replaces the plain timeout number that the time-limit event stored under eventValue
            // with this object.
            event.put("eventValue", eventValue);

            // Written after the base event so that these flags always win.
            event.put("b", false);

            event.put("hc", true);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return event;
    }

    /**
     * addTags chooses between sending markup (tags, html, urls) and sending parsed content.
     * returnSample replaces the bid-block fields with a fixed response marker.
     */
    public final JSONObject buildRequestBody(boolean enableHtml, boolean returnSample, boolean addTags) throws JSONException {
        // Starts from a fresh base so every body carries the same core keys as the events before
        // any markup or content key is added.
        JSONObject json = buildBaseJson();

        // The two branches never mix: with addTags no content or vast_content key is written, and
        // without it no ltag, tag, html or urls key.
        if (addTags) {
            json.put("ltag", loaderTag);
            // An empty tag falls back to the html, so the "tag" key still carries markup.
            if (TextUtils.isEmpty(tag)) {
                json.put("tag", html);
            } else {
                json.put("tag", tag);
            }
            // html is added only when both strings are non-null and their combined length is under
            // 409600 characters; for example 300000 + 150000 is dropped.
            if (enableHtml && html != null && tag != null && (html.length() + tag.length()) < 409600) {
                // Worked case: a null tag and an html of 10 characters give "tag" holding the html
                // but no "html" key, because the tag != null test fails before the lengths are
                // summed.
                json.put("html", html);
            }
            json.put("urls", urls);
        } else {
            // VAST content is sent under its own key rather than nested inside content.
            if (content != null && content.has("ge_vast_content")) {
                json.put("vast_content", content.get("ge_vast_content"));
            } else {
                json.put("content", content);
            }
        }


        // With returnSample, the five fields set by setBidInfo are not read at all.
        if (returnSample) {
            json.put("r", "sample");
        } else {
            json.put("bdmn", bidderDomain);
            json.put("bcid", bidCreativeId);
            json.put("blVer", blockListVersion);
            json.put("rdType", redirectType);
            json.put("r", responseType);
        }

        // Written in both branches, so every body states whether it is a sample; a normal body has
        // "is": false next to the bid-block keys.
        json.put("is", returnSample);

        return json;
    }

    /**
     * Envelope for data uploads. The pimp, imp_id and creative_id keys are opt-in, and dataJson is
     * embedded as given.
     */
    public JSONObject buildDataEnvelope(boolean addPimp, boolean addImpId, boolean addAdCreativeId, String structType, JSONObject dataJson) throws JSONException {

        // Starts from an empty object, not buildBaseJson, so keys such as imp, ts, meta and cid
        // are absent unless the flags add imp_id or creative_id.
        JSONObject json = new JSONObject();
        json.put("key", apiKey);
        json.put("platform", "android-sdk");
        json.put("adup", adUnit);
        json.put("ua", userAgent);
        if (addPimp) {
            // The session id is read at call time; it is the same value buildBaseJson sends as
            // pimp.
            json.put("pimp", SdkSession.INSTANCE.getSessionUuid());
        }
        if (addImpId) {
            json.put("imp_id", impressionId);
        }
        if (addAdCreativeId) {
            // Follows buildCreativeId, so this is the custom id whenever a non-empty one is set.
            json.put("creative_id", buildCreativeId());
        }
        json.put("hostname", hostname);
        json.put("client_ver", clientVersion);
        json.put("sdk_ver", "2.30.0");
        json.put("u_ver", unityVersion);
        json.put("config_ver", configVersion);
        json.put("w", width);
        json.put("h", height);
        // The format and SDK keys are guarded because getId or getValue is called on them; a null
        // would throw instead of dropping the key.
        if (adFormat != null) {
            json.put("adf", adFormat.getId());
        }
        if (primaryAdFormat != null) {
            json.put("padf", primaryAdFormat.getId());
        }
        if (adFormatConfig != null) {
            json.put("adfc", adFormatConfig.getValue());
        }
        if (mediatorSdk != null) {
            json.put("mt", mediatorSdk.getId());
            json.put("mv", getSdkVersion(mediatorSdk));
        }
        if (adSdk != null) {
            json.put("man", adSdk.getId());
            json.put("manv", getSdkVersion(adSdk));
        }
        json.put("sdkTestId", sdkTestId);
        json.put("sdkTestGroup", sdkTestGroup);
        json.put("sdkTestAgeInHours", sdkTestAgeInHours);
        json.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
        json.put("sdkLastTimeRequest", sdkLastTimeRequest);

        json.put("data_schema_ver", "1.2.0");
        json.put("data_structure_type", structType);
        json.put("data", dataJson);

        return json;
    }

    /**
     * Reloads session, environment and cached values. Fields set directly on this object, such as
     * adUnit or html, are left alone.
     */
    public final void initFromSdk() {
        SdkSession session = SdkSession.INSTANCE;

        apiKey = session.getApiKey();
        bundleVersion = AdSdkManager.getBlockListConfig().getBlObjectVersion();
        // optLong gives 0 when bdTs is missing or not a number, so after this call bdTimestamp is
        // never null.
        bdTimestamp = AdSdkManager.getBlockListConfig().getJson().optLong("bdTs");
        // optString with a null fallback leaves accountType, and cdn on the next line, null when
        // the key is missing; put then drops the "at" and "cdn" keys.
        accountType = AdSdkManager.getBlockListConfig().getJson().optString("accountType", null);
        cdn = AdSdkManager.getBlockListConfig().getJson().optString("cdn", null);
        userAgent = session.getUserAgent();
        // hostname is the app's package name; it feeds site, l, hostname and the creative-id hash.
        hostname = session.getPackageName();
        clientVersion = session.getAppVersionName();
        // gen_cid feeds buildCreativeId's hash, so a changed value changes every derived creative
        // id after the next reload.
        genCid = AdSdkManager.getString("gen_cid", "");
        configVersion = AdSdkManager.getString("config_js", "");
        // Checked by class name first so the Unity class is touched only when it is present at
        // runtime.
        unityVersion = AdUtils.isClassAvailable("com.mibefen.unity.mediation.AHUnityMediators") ? AHUnityMediators.getUnityVersion() : null;

        // The test fields are overwritten only while a test is active; otherwise they keep their
        // earlier values.
        if (AdSdkManager.getAbTestConfig().isTestEnabled()) {
            sdkTestId = AdSdkManager.getAbTestConfig().getTestId();
            sdkTestGroup = AdSdkManager.getAbTestConfig().getTestGroup();
            sdkTestAgeInHours = AdSdkManager.getAbTestConfig().getHoursSinceTestStart();
            sdkTestStartTimestamp = AdSdkManager.getAbTestConfig().getTestStartTimestamp();
            sdkLastTimeRequest = AdSdkManager.getAbTestConfig().getLastRequestTime();
        }

    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }


    public void setBiddingId(String biddingId) {
        // biddingId reaches payloads only through buildMetaJson, as meta.biddingId.
        this.biddingId = biddingId;
    }

    /**
     * Replaces the urls array. Entries without a parsable host are skipped, and a parse failure is
     * logged and skipped without aborting the loop.
     */
    public void setUrls(Set<String> notifyUrls) {
        // The array is replaced, not appended to, so earlier urls are lost; a plain string with no
        // scheme, such as a bare word, has a null host and is skipped.
        urls = new JSONArray();
        for (String url : notifyUrls) {
            try {
                if (Uri.parse(url).getHost() != null) {
                    urls.put(url);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Adds the markup fields shared by the event builders. Unlike buildRequestBody, html is always
     * included here with no size cap.
     */
    public final void putCommonFields(JSONObject json) throws JSONException {
        // A null tag drops the "tag" key here; unlike buildRequestBody, there is no fallback to
        // html.
        json.put("ltag", loaderTag);
        json.put("tag", tag);
        json.put("html", html);
        json.put("urls", urls);
        // Same VAST split as buildRequestBody's content branch, but here it is written beside the
        // markup keys rather than instead of them.
        if (content != null && content.has("ge_vast_content")) {
            json.put("vast_content", content.get("ge_vast_content"));
        } else {
            json.put("content", content);
        }
    }

    /**
     * Only copies the banner dimensions into width and height; a null size leaves them unchanged.
     */
    public void buildBidTimeoutEvent(AdSize bannerSize) {
        if (bannerSize == null) return;
        this.width = bannerSize.getWidth();
        this.height = bannerSize.getHeight();
    }

    public void setBidInfo(AdBlockRule rule) {
        if (rule == null) return;
        // These five fields are read only by buildRequestBody's non-sample branch; a null rule
        // leaves the earlier values in place instead of clearing them.
        this.bidderDomain = rule.getBidderDomain();
        this.bidCreativeId = rule.creativeId;
        this.blockListVersion = rule.blockListVersion;
        this.redirectType = rule.redirectType;
        this.responseType = rule.responseType;
    }

    public void setAdType(ErrorType adType) {
        this.adType = adType;
    }

    public void setHeaderBiddingData(HeaderBiddingProperties properties) {
        if (properties == null) return;
        // A null argument keeps the earlier values. The hbBidder set here decides whether
        // buildBaseJson writes the hb keys and what buildMetaJson sends as adv and dn.
        this.hbBidder = properties.getBiddingName();
        this.hbVendor = properties.getVendorName();
        this.hbCpm = properties.getCpm();
        this.hbCurrency = properties.getCurrency();
        this.hbCid = properties.getCreativeId();
    }

    public void setAdFormatConfig(AdType adType) {
        // Sent as adfc through getValue by every builder that writes the format keys.
        this.adFormatConfig = adType;
    }

    public JSONObject buildSdkInfo() {
        // A small standalone payload with session, version and test data but no impression, meta
        // or ad fields; any exception is caught here, not only JSONException.
        JSONObject json = new JSONObject();
        try {
            json.put("ua", userAgent);
            json.put("key", apiKey);
            json.put("wrapper_type", "android-sdk");
            json.put("hostname", hostname);
            json.put("s_ver", "2.30.0");
            json.put("c_ver", clientVersion);
            json.put("sdkTestId", sdkTestId);
            json.put("sdkTestGroup", sdkTestGroup);
            json.put("sdkTestAgeInHours", sdkTestAgeInHours);
            json.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
            json.put("sdkLastTimeRequest", sdkLastTimeRequest);
            json.put("abt_ver", 1);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return json;
    }

    public JSONObject buildRequestJson(boolean enableHtml, boolean getSample, boolean addTags) {
        JSONObject json = new JSONObject();
        try {
            json = buildRequestBody(enableHtml, getSample, addTags);
            // Added only after buildRequestBody returned, so when it fails the empty object comes
            // back without "b".
            json.put("b", enableHtml);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return json;
    }

    public void setAdSdk(AdSdk adSdk) {
        this.adSdk = adSdk;
    }


    public void setPrimaryAdFormat(AdFormat adFormat) {
        this.primaryAdFormat = adFormat;
    }

    public void setCustomId(String customAuctionId) {
        this.customId = customAuctionId;
    }

    public void setContent(JSONObject content) {
        // Stored by reference; buildRequestBody and putCommonFields check it for a ge_vast_content
        // key.
        this.content = content;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setMediatorSdk(AdSdk mediatorSdk) {
        this.mediatorSdk = mediatorSdk;
    }

    /**
     * Returns a single space, not an empty string, when no custom id is set.
     */
    public String getCustomId() {
        return customId != null ? customId : " ";
    }

    /**
     * Payloads over 409600 characters lose their last 51200 characters, so 500000 becomes 448800.
     * The result can still exceed the limit.
     */
    public void setDataPayload(String data) {
        // Oversized payloads are cut short by 51200 characters
        if (data != null && data.length() > 409600) {
            data = AdUtils.substringSafe(data, 0, data.length() - 51200);
        }

        // Stored after the cut; buildMetaJson sends it as meta.data.
        this.dataPayload = data;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public AdSdk getAdSdk() {
        return adSdk;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public JSONObject buildAutoplayEvent() {
        JSONObject json = new JSONObject();

        try {
            json = buildBaseJson();
            putCommonFields(json);

            // Unlike the time-limit and click events, html and tag are not removed here for
            // AdSdk.UNITY.
            json.put("eventType", EventType.AUTOPLAY_SOUND.getValue());

            // A null or empty autoplayValue leaves eventValue out, while eventType is always
            // written.
            if (!TextUtils.isEmpty(autoplayValue)) {
                json.put("eventValue", autoplayValue);
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

        return json;
    }

    public void setLoaderTag(String loaderTag) {
        this.loaderTag = loaderTag;
    }

    /**
     * Core fields shared by the request and event payloads. The timestamp and the session id are
     * read at call time, not when the object was built.
     */
    public final JSONObject buildBaseJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", apiKey);
        // The same impression id goes into every payload from this object, while ts below changes
        // on each call.
        json.put("imp", impressionId);
        json.put("w_type", "android-sdk");
        json.put("b_ver", bundleVersion);
        json.put("s_ver", "2.30.0");
        json.put("u_ver", unityVersion);
        json.put("at", accountType);
        json.put("site", hostname);
        json.put("loc", location);
        json.put("cdn", cdn);
        json.put("isc", AdSdkManager.getBlockListConfig().isScEnabled());
        json.put("pimp", SdkSession.INSTANCE.getSessionUuid());
        json.put("meta", buildMetaJson());
        json.put("ts", System.currentTimeMillis());
        json.put("qid", queryId);
        // Here c_ver is the fixed SDK version string, whereas buildSdkInfo sends the app's
        // clientVersion under c_ver.
        json.put("c_ver", "2.30.0");
        // The same value buildMetaJson writes as dcid.
        json.put("cid", buildCreativeId());
        json.put("li", lineItemId);
        // isEBDA carries ebdaEnabled and is_ebda carries ebdaMarked; the two keys differ only in
        // spelling.
        json.put("isEBDA", ebdaEnabled);
        json.put("is_ebda", ebdaMarked);
        // bdTimestamp is null, and the key absent, only until initFromSdk runs; after that, a
        // missing bdTs shows as 0.
        json.put("bdTs", bdTimestamp);
        // Header-bidding keys are written only as a group, and only when a bidder name is present.
        if (!TextUtils.isEmpty(hbBidder)) {
            json.put("hbBidder", hbBidder);
            json.put("hbVendor", hbVendor);
            json.put("hbCid", hbCid);
            json.put("hbCpm", hbCpm);
            json.put("hbCurrency", hbCurrency);
        }

        if (mediatorSdk != null) {
            json.put("mt", mediatorSdk.getId());
            json.put("mv", getSdkVersion(mediatorSdk));
        }
        if (adSdk != null) {
            json.put("man", adSdk.getId());
            json.put("manv", getSdkVersion(adSdk));
        }
        if (adFormat != null) {
            json.put("adf", adFormat.getId());
        }
        if (primaryAdFormat != null) {
            json.put("padf", primaryAdFormat.getId());
        }
        if (adFormatConfig != null) {
            json.put("adfc", adFormatConfig.getValue());
        }

        // The test fields hold whatever the last reload during an active test wrote; they are null
        // only if no reload ever saw an active test.
        json.put("sdkTestId", sdkTestId);
        json.put("sdkTestGroup", sdkTestGroup);
        json.put("sdkTestAgeInHours", sdkTestAgeInHours);
        json.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
        json.put("sdkLastTimeRequest", sdkLastTimeRequest);

        return json;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCustomIdOrBlank() {
        // Delegates to getCustomId, so a missing id also yields a single space.
        return getCustomId();
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * A non-empty custom id wins. Without an ad SDK the result is an empty string. Otherwise the
     * value is "AH" plus an MD5 hex of the SDK, ad unit, gen_cid and hostname; a null genCid or
     * hostname becomes the text "null" in that input.
     */
    public String buildCreativeId() {
        if (!TextUtils.isEmpty(customId)) {
            return customId;
        }

        if (adSdk == null) return "";

        // Worked case: no custom id, a set adSdk and a null adUnit hash the SDK's toString text,
        // then an empty string, then genCid and hostname, joined with no separator. The same
        // inputs always give the same id.
        return "AH" + AdUtils.md5Hex(adSdk + (adUnit != null ? adUnit : "") + genCid + hostname);
    }

    public void setAutoplayValue(String playerState) {
        this.autoplayValue = playerState;
    }

    public JSONObject buildEventJson() {
        // Rebuilt key by key instead of from buildBaseJson, so it leaves out pimp, cid, li, the
        // two EBDA flags and the header-bidding keys.
        JSONObject jsonObject = new JSONObject();
        try {
            if (mediatorSdk != null) {
                jsonObject.put("mt", mediatorSdk.getId());
                jsonObject.put("mv", getSdkVersion(mediatorSdk));
            }
            if (adSdk != null) {
                jsonObject.put("man", adSdk.getId());
                jsonObject.put("manv", getSdkVersion(adSdk));
            }
            if (adFormat != null) {
                jsonObject.put("adf", adFormat.getId());
            }
            if (primaryAdFormat != null) {
                jsonObject.put("padf", primaryAdFormat.getId());
            }
            if (adFormatConfig != null) {
                jsonObject.put("adfc", adFormatConfig.getValue());
            }
            // adType must be set before this is called, or the NullPointerException escapes,
            // because only JSONException is caught.
            jsonObject.put("type", adType.name().toLowerCase(Locale.US));
            jsonObject.put("ua", userAgent);
            jsonObject.put("ts", System.currentTimeMillis());
            jsonObject.put("c_ver", "2.30.0");
            jsonObject.put("u_ver", unityVersion);
            jsonObject.put("key", apiKey);
            jsonObject.put("s_ver", "2.30.0");
            jsonObject.put("w_type", "android-sdk");
            jsonObject.put("meta", buildMetaJson());
            // imp and meta match buildBaseJson, so an event and a request built from the same
            // object share the impression id.
            jsonObject.put("imp", impressionId);
            jsonObject.put("b_ver", bundleVersion);
            jsonObject.put("at", accountType);
            jsonObject.put("site", hostname);
            jsonObject.put("loc", location);
            jsonObject.put("cdn", cdn);
            jsonObject.put("qid", queryId);
            jsonObject.put("isc", AdSdkManager.getBlockListConfig().isScEnabled());
            jsonObject.put("bdTs", bdTimestamp);
            jsonObject.put("sdkTestId", sdkTestId);
            jsonObject.put("sdkTestGroup", sdkTestGroup);
            jsonObject.put("sdkTestAgeInHours", sdkTestAgeInHours);
            jsonObject.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
            jsonObject.put("sdkLastTimeRequest", sdkLastTimeRequest);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

        return jsonObject;
    }

    public String getHtml() {
        return html;
    }

    /**
     * Base JSON only, with no markup; on a JSON error it returns what was built so far.
     */
    public JSONObject buildRequest() {
        JSONObject json = new JSONObject();
        try {
            json = buildBaseJson();
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return json;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    public String getLoaderTag() {
        return loaderTag;
    }

    public String getLocation() {
        return location;
    }

    public AdSdk getMediatorSdk() {
        return mediatorSdk;
    }

    /**
     * Metadata nested under "meta". When a header bidder is present it is reported as both
     * advertiser and demand name instead of the SDK name.
     */
    public final JSONObject buildMetaJson() throws JSONException {
        JSONObject json = new JSONObject();

        // w and h come from width and height, which in this class only the copy constructor and
        // buildBidTimeoutEvent assign.
        json.put("adup", adUnit);
        json.put("w", width);
        json.put("h", height);
        json.put("ua", userAgent);
        json.put("isEBDA", ebdaEnabled);
        json.put("isAfc", afcEnabled);
        json.put("dcid", buildCreativeId());
        json.put("dest", destination);
        if (yieldGroupIds != null) {
            json.put("ygIds", yieldGroupIds);
        }
        if (mediatorSdk != null) {
            json.put("mt", mediatorSdk.getId());
            json.put("mv", getSdkVersion(mediatorSdk));
        }
        if (adSdk != null) {
            json.put("man", adSdk.getId());
            json.put("manv", getSdkVersion(adSdk));
            if (TextUtils.isEmpty(hbBidder)) {
                // Locale.US keeps the upper-casing independent of the device locale, where rules
                // such as the Turkish dotted i would change the letters.
                json.put("adv", adSdk.getName().toUpperCase(Locale.US));
                json.put("dn", adSdk.getName().toUpperCase(Locale.US));
            } else {
                json.put("adv", hbBidder);
                json.put("dn", hbBidder);
            }
            // target_sdk always uses the display name, whatever hbBidder holds.
            json.put("target_sdk", adSdk.getDisplayName());
        }
        if (adFormat != null) {
            json.put("adf", adFormat.getId());
        }
        if (primaryAdFormat != null) {
            json.put("padf", primaryAdFormat.getId());
        }
        if (adFormatConfig != null) {
            json.put("adfc", adFormatConfig.getValue());
        }

        // i and l repeat the session id and hostname that buildBaseJson sends as pimp and site.
        json.put("i", SdkSession.INSTANCE.getSessionUuid());
        json.put("l", hostname);
        json.put("p_ver", clientVersion);
        // data is the payload after setDataPayload's cut; a null payload drops the key.
        json.put("data", dataPayload);

        // Without a configuration, none of the three monitoring keys is written; with one, a
        // non-empty list is sent as its Arrays.toString text, for example [X, Y] for two entries.
        if (AdQualitySdkManager.INSTANCE.getConfiguration() != null) {
            // An empty monitored-network list is reported as the literal "[ALL]".
            json.put("monitoredAdNetworks", AdQualitySdkManager.INSTANCE.getConfiguration().allowedAdNetworks().length == 0 ? "[ALL]" : Arrays.toString(AdQualitySdkManager.INSTANCE.getConfiguration().allowedAdNetworks()));
            json.put("monitoredSpecificAdNetworks", AdQualitySdkManager.INSTANCE.getConfiguration().customAdapterMapping());
            json.put("debugMode", AdQualitySdkManager.INSTANCE.isDebugMode());
        }
        json.put("config_ver", configVersion);
        json.put("biddingId", biddingId);
        return json;
    }

    public AdType getAdFormatConfig() {
        return adFormatConfig;
    }

    public AdFormat getPrimaryAdFormat() {
        return primaryAdFormat;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getTag() {
        return tag;
    }

    public String getAdUnitKey() {
        return adUnit;
    }

    /**
     * Reloads the SDK-derived fields; see initFromSdk.
     */
    public void refresh() {
        initFromSdk();
    }
}
