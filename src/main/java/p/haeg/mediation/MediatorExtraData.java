/*
 * Carries the identifiers, extras, sizes and state of one ad through loading and verification,
 * mostly as settable fields read back by getters. The constructor keeps the ad only weakly and
 * registers the format with its unit id; a separate strong adObject is set later through
 * setAdObject. getExtraOrDefault resolves an id from the extras with fallbacks, getSizeConfig
 * supplies a default size, and release drops held state once the ad is done.
 */
package p.haeg.mediation;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * A container for ad-related metadata that flows throughout the ad loading and verification process.
 * <p>
 * It encapsulates identifiers, extras, sizes and other ad-related state.
 */
public class MediatorExtraData  {

    /**
     * The SDK that originated this ad.
     */
    public final AdSdk mediatorSdk;

    /**
     * Starts as NONE, and setAdNetworkSdk maps null back to NONE, so the getter returns non-null
     * unless the public field is set directly.
     */
    public AdSdk adNetworkSdk = AdSdk.NONE;
    /**
     * Weak reference to the ad object to prevent memory leaks.
     */
    public final WeakReference<Object> adObjectRef;

    /**
     * The format of the ad (e.g., BANNER, INTERSTITIAL, NATIVE).
     */
    public final AdFormat adFormat;

    /**
     * The mediation ad unit ID, or an empty string.
     */

    public final String adUnitId;
    /**
     * Read by getExtraOrDefault, which casts the stored values to String.
     */
    public  Bundle extras;
    /**
     * Strong reference, independent of adObjectRef; BaseAdNetwork stores the bid response here.
     */
    public Object adObject;
    public String cid;
    public Map<String, Object> mediaParams;
    public final Double bidPrice;
    /**
     * Filled by setMediaParams only when both width and height are present; getSizeConfig falls
     * back when this is null.
     */
    public AdSize sizeConfig;
    public String networkUnitId;
    public String bidResponse;
    public JSONObject jsonData;
    public String instanceId;

    public MediatorExtraData(AdSdk sdkType, Object adObjectRef, AdFormat adFormat) {
        this(sdkType, adObjectRef, adFormat, null, null, null);
    }

    public MediatorExtraData(AdSdk sdkType, Object adObjectRef, AdFormat adFormat, String requestId) {
        this(sdkType, adObjectRef, adFormat, requestId, null, null);
    }

    public MediatorExtraData(AdSdk sdkType, Object adObjectRef, AdFormat adFormat, String requestId, String cid, Double bidPrice) {
        this.mediatorSdk = sdkType;
        this.adObjectRef = new WeakReference<>(adObjectRef);
        this.adFormat = adFormat;
        // A null request id becomes "" here, yet the registry below receives the value unchanged,
        // null included.
        this.adUnitId = requestId != null ? requestId : "";
        this.cid = cid;
        this.bidPrice = bidPrice;
        AdFormatRegistry.INSTANCE.addAdUnitId(adFormat, requestId);
    }

    public String getExtraOrDefault(String key) {
        // A null key is looked up as the empty string.
        key = key == null ? "" : key;
        String value = null;
        Bundle extras = getExtras();
        if (extras != null) {
            Object obj = extras.get(key);
            if (obj != null) {
                value = (String)obj;
            }
        }

        // Fallback when the key is absent or mapped to null: with no extras, networkUnitId "" and
        // adUnitId "u1", the result is "u1".
        if (value == null) {
            value = !TextUtils.isEmpty(getNetworkUnitId()) ? getNetworkUnitId() : getAdUnitId();
        }

        return value;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setAdNetworkSdk(AdSdk networkSdk) {
        networkSdk = networkSdk == null ? AdSdk.NONE : networkSdk;
        this.adNetworkSdk = networkSdk;
    }

    public void setAdObject(Object adObject) {
        this.adObject = adObject;
    }

    public void setMediaParams(Map<String, Object> mediaParams, AdFormat format) {
        this.mediaParams = mediaParams;
        // When either dimension is missing, the map is still stored but sizeConfig keeps its
        // earlier value.
        if (mediaParams != null && mediaParams.containsKey("width") && mediaParams.containsKey("height")) {
            sizeConfig = new AdSize(format, mediaParams.get("width"), mediaParams.get("height"));
        }
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public void setSizeConfig(AdSize sizeConfig) {
        this.sizeConfig = sizeConfig;
    }

    public AdSdk getAdNetworkSdk() {
        return this.adNetworkSdk;
    }

    public void setNetworkUnitId(String networkUnitId) {
        this.networkUnitId = networkUnitId;
    }

    public String getNetworkUnitId() {
        return this.networkUnitId;
    }

    public void setBidResponse(String bidResponse) {
        this.bidResponse = bidResponse;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCid() {
        return this.cid;
    }

    public String getCidIfSdkMatches(AdSdk targetSdk, AdSdk currentSdk) {
        // Returns the cid only when both SDK values are the same enum constant, which includes
        // both being null.
        if (currentSdk == targetSdk) {
            return this.cid;
        } else {
            return null;
        }
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBidResponse() {
        return this.bidResponse;
    }

    public Object getAdObject() {
        return this.adObject;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    /**
     * Returns the ad object if it's still alive.
     *
     * @return The ad object or null if GC'ed.
     */
    public Object getAdObjectIfAlive() {
        return adObjectRef.get();
    }

    public Map<String, Object> getMediaParams() {
        return mediaParams;
    }

    public AdSize getSizeConfig(AdFormat format) {
        // The fallback AdSize is built on each call and not stored, so each call without
        // sizeConfig gets a new instance.
        AdSize conf = sizeConfig != null
                ? sizeConfig
                : new AdSize(format);
        return conf;
    }

    public AdSdk getMediatorSdk() {
        return mediatorSdk;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public boolean hasBidResponse() {
        // False for both null and an empty string.
        return !TextUtils.isEmpty(bidResponse);
    }

    /**
     * The mediator's id of the network instance that served the ad, such as a LevelPlay instance
     * id; null when the mediator gives none.
     */
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void release() {
        if(adObjectRef !=null){
            // Clearing the weak reference makes getAdObjectIfAlive return null from here on.
            adObjectRef.clear();
        }
        extras = null;
        adObject = null;
        cid = null;
        if(mediaParams !=null){
            // The map is emptied in place, so whoever passed it to setMediaParams sees it empty
            // too.
            mediaParams.clear();
        }
        extras = null;
        networkUnitId = null;
        bidResponse = null;
        jsonData = null;
    }
}
