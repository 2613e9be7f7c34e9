/*
 * Adds two Facebook-specific depth entries to what PlayerConfigHolder reads from the same banner
 * section. Both are parsed right after the super constructor returns.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Facebook banner config: the depths of the Facebook ad object ("obj") and of the AdMob banner
 * view that holds it ("adview"), read from the "banner" section.
 */
public class FacebookBannerConfig extends PlayerConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    /**
     * This is set after super returns, because Java runs this class's field initializers only
     * then. It stays empty when there is no banner object.
     */
    public JSONObject bannerJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails nativeObject;
    public RefGenericConfigAdNetworksDetails admobBannerView;

    /**
     * A null config or one without "banner" gives empty details.
     */
    public FacebookBannerConfig(JSONObject config) {
        super(config, "banner");
        if (config != null && config.optJSONObject("banner") != null) {
            bannerJson = config.optJSONObject("banner");
        }
        nativeObject = parseDetails("obj");
        admobBannerView = parseDetails("adview");
    }

    public RefGenericConfigAdNetworksDetails getNativeObject() {
        return nativeObject;
    }

    public RefGenericConfigAdNetworksDetails getAdmobBannerView() {
        return admobBannerView;
    }

    public final RefGenericConfigAdNetworksDetails parseDetails(String key) {
        // For example, {"banner": {"obj": {...}}} gives a parsed nativeObject and an empty
        // admobBannerView.
        JSONObject section = bannerJson.optJSONObject(key);
        if (section == null) {
            return new RefGenericConfigAdNetworksDetails();
        }
        return gson.fromJson(section.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
