/*
 * Extracts creative data from a native ad by reflection. extractCreativeId searches the ad object
 * for a JSON object, keyed by the tracking event and guided by the FACEBOOK native config's me
 * value, keys and md value, and keeps the result in response. The getters read that JSON: "ct" is
 * the creative id, a non-empty "video_url" marks a VIDEO creative, and "request_id" is the request
 * id. The config adapter is fetched at construction and again by refresh, and clearData drops
 * response.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NativeAdHolder extends AdDataExtractor<Object> {

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final ReflectionId trackingEvent;
    public JSONObject response;
    public NativeAdAdapter nativeAdAdapter;

    public NativeAdHolder(AdSdk adSdk, AdFormat adFormat, ReflectionId trackingEvent) {
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.trackingEvent = trackingEvent;
        loadAdapter();
    }

    public void extractCreativeId(WeakReference<Object> adRef) {
        // A collected ad leaves the previous response in place, so the getters keep reporting its
        // values.
        if (adRef.get() == null) return;
        response = ReflectiveJsonFinder.findJsonObjectCached(trackingEvent, adRef.get(),
                nativeAdAdapter.getAdConfig().getMe(), nativeAdAdapter.getAdConfig().getKeys(),
                nativeAdAdapter.getAdConfig().getActualMd(adSdk, adFormat));
    }

    /**
     * The same lookup for callers that hold the extractor as an AdDataExtractor; they pass the ad or
     * a weak reference to it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public String extractCreativeId(Object adObject) {
        // A WeakReference is used as given; any other value is wrapped. A null ad therefore hits
        // the early return, and the result comes from the previous response, or "" when there is
        // none.
        extractCreativeId(adObject instanceof WeakReference ? (WeakReference<Object>) adObject : new WeakReference<>(adObject));
        return getCreativeId();
    }

    public void refresh() {
        loadAdapter();
    }

    @Override
    public AdDataType getAdFormatType() {
        return AdDataType.JSON;
    }

    @Override
    public CreativeType getCreativeType() {
        if (response == null) return CreativeType.UNKNOWN;
        // A missing or empty "video_url" gives UNKNOWN, as does having no response.
        String videoUrl = response.optString("video_url", "");
        if (videoUrl.isEmpty()) {
            return CreativeType.UNKNOWN;
        } else {
            return CreativeType.VIDEO;
        }
    }

    @Override
    public String getCreativeId() {
        if (response != null) {
            // Gives "" for both a missing response and a missing "ct" key, whereas getRequestId
            // gives null without a response and "" for a missing key.
            return response.optString("ct", "");
        }
        return "";
    }

    @Override
    public AdType getNetworkDetails() {
        return AdType.NATIVE_AD;
    }

    @Override
    public Object getData() {
        return response;
    }

    @Override
    public void clearData() {
        response = null;
    }

    public String getRequestId() {
        if (response != null) {
            return response.optString("request_id");
        }
        return null;
    }

    public final void loadAdapter() {
        nativeAdAdapter = (NativeAdAdapter) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }
}
