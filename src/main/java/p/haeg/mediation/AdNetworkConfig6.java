/*
 * Parses the banner section once in the constructor through one generic helper, so every field is
 * final and the getters only return what was read. A missing or non-object sub-section gives the
 * fallback passed in. That fallback is a fresh empty object for every field except adDetails,
 * whose fallback is null. Without a "banner" object json stays empty, so every generic and string
 * section is empty and adDetails is null.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Chartboost banner config, read from the "banner" section: where the Banner sits in the loaded ad
 * ("obj"), in the AdMob adapter ("a_obj" for the adapter, "g_obj" for the Banner inside it) and
 * the GAM container ("c_obj"); where the Ad object sits in the banner ("d_obj"), the key and
 * expression of its data ("cid") and the JSON holding its creative id ("crid").
 */
public class AdNetworkConfig6 {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty so that parse can read it even when the constructor found no banner object.
     */
    public JSONObject json = new JSONObject();

    public final RefGenericConfigAdNetworksDetails banner;
    public final RefGenericConfigAdNetworksDetails admobBanner;
    public final RefGenericConfigAdNetworksDetails gamBanner;
    public final RefGenericConfigAdNetworksDetails containerConfig;
    public final RefGenericConfigAdNetworksDetails dataObject;
    public final RefStringConfigAdNetworksDetails creativeId;
    /**
     * Null when the config has no "crid" section.
     */
    public final RefJsonConfigAdNetworksDetails adDetails;

    public AdNetworkConfig6(JSONObject obj) {
        if (obj != null && obj.optJSONObject("banner") != null) {
            json = obj.optJSONObject("banner");
        }
        banner = parse("obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        admobBanner = parse("a_obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        gamBanner = parse("g_obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        containerConfig = parse("c_obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        dataObject = parse("d_obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        creativeId = parse("cid", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        adDetails = parse("crid", RefJsonConfigAdNetworksDetails.class, null);
    }

    public RefGenericConfigAdNetworksDetails getBanner() {
        return banner;
    }

    public RefGenericConfigAdNetworksDetails getAdmobBanner() {
        return admobBanner;
    }

    public RefGenericConfigAdNetworksDetails getGamBanner() {
        return gamBanner;
    }

    public RefGenericConfigAdNetworksDetails getContainerConfig() {
        return containerConfig;
    }

    public RefGenericConfigAdNetworksDetails getDataObject() {
        return dataObject;
    }

    public RefStringConfigAdNetworksDetails getCreativeId() {
        return creativeId;
    }

    public RefJsonConfigAdNetworksDetails getAdDetails() {
        return adDetails;
    }

    /**
     * T ties the Gson target class to the fallback's type, and the fallback object itself, not a
     * copy, is returned when the section is absent.
     */
    private <T> T parse(String key, Class<T> type, T fallback) {
        JSONObject section = json.optJSONObject(key);
        // For example, a "crid" holding an object is parsed from that object's text, while a
        // "crid" holding a string gives the null fallback.
        return section == null ? fallback : gson.fromJson(section.toString(), type);
    }
}
