/*
 * Gets a CampaignEx from a loaded ad, either directly or by reflection. It caches the campaign's
 * HTML, creative id and request id, plus a JSON copy whose click URL is normalized. Extraction
 * happens only once until clearData resets the fields, and getCreativeType and getData read the
 * JSON copy.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MintegralCampaignData extends AdDataExtractor<Object> {


    public final ReflectionId adNetworkInfo;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final AdUnitInfo adUnitInfo;

    public String requestId;
    public CampaignEx campaign;
    public JSONObject campaignJson;
    public String adId;
    public String adHtml;

    public MintegralCampaignData(AdUnitInfo adUnitInfo, AdSdk adSdk, AdFormat adFormat, ReflectionId adNetworkInfo) {
        this.adUnitInfo = adUnitInfo;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adNetworkInfo = adNetworkInfo;
    }

    public void extract(WeakReference<Object> dataWeakReference) {
        // Runs only while no campaign is cached and the CampaignEx class is present, so later
        // calls keep the first result.
        if (campaign == null && (AdUtils.isClassAvailable("com.mbridge.msdk.foundation.entity.CampaignEx"))) {
            try {
                if (dataWeakReference.get() instanceof CampaignEx) {
                    campaign = (CampaignEx) dataWeakReference.get();
                } else {
                    // The search depth is the configured depth minus two, but never below 5: 10
                    // gives 8, and 6 gives 5.
                    campaign = ReflectionUtils3.resolve(adNetworkInfo, CampaignEx.class, dataWeakReference.get(), Math.max(adUnitInfo.getRefDetails().getActualMd(adSdk, adFormat) - 2, 5));
                }
                if (campaign != null) {
                    adHtml = campaign.getAdHtml();
                    // A creative id of 0 counts as absent, and the campaign id is used instead: 0
                    // gives getId(), 42 gives "42".
                    if (campaign.getCreativeId() == 0) {
                        adId = campaign.getId();
                    } else {
                        adId = String.valueOf(campaign.getCreativeId());
                    }
                    requestId = campaign.getRequestId();
                    // Serialized with CreativeIdExclusionStrategy. parseClickUrl then edits this
                    // JSON copy, not the campaign.
                    campaignJson = JsonUtils.toJsonObject(campaign, new CreativeIdExclusionStrategy());
                    parseClickUrl();
                }
            } catch (Exception exception) {
                // Any failure, including a JSONException from parseClickUrl, is logged, and the
                // fields set before it stay set.
                ErrorLogger.logException(exception);
            }
        }
    }

    public void prepare() {

    }

    @Override
    public CreativeType getCreativeType() {
        if (campaignJson == null) {
            return CreativeType.UNKNOWN;
        }

        // Only the presence of "nativeVideoTracking" marks video; every other case is UNKNOWN.
        if (campaignJson.has("nativeVideoTracking")) {
            return CreativeType.VIDEO;
        }
        return CreativeType.UNKNOWN;
    }

    @Override
    public String getCreativeId() {
        // A null or empty id becomes "", so callers never get null.
        if (TextUtils.isEmpty(adId)) {
            return "";
        }
        return adId;
    }

    @Override
    public Object getData() {
        return campaignJson;
    }

    public String getAdHtml() {
        return adHtml;
    }

    @Override
    public void clearData() {
        campaign = null;
        campaignJson = null;
        requestId = null;
        adId = null;
        adHtml = null;
    }

    public String getRequestId() {
        return requestId;
    }

    // Campaigns without a web click URL get a store link built from their package name
    public final void parseClickUrl() throws JSONException {
        if (campaignJson != null) {
            String clickUrl = campaignJson.optString("clickURL");
            // An empty or missing clickURL fails both checks too and is replaced; the built link
            // is written back into campaignJson.
            if (!URLUtil.isHttpUrl(clickUrl) && !URLUtil.isHttpsUrl(clickUrl)) {
                String packageName = campaignJson.optString("packageName");
                clickUrl = SdkUtils.INSTANCE.buildPlayStoreUrl(packageName);
                campaignJson.put("clickURL", clickUrl);
            }
        }
    }
}
