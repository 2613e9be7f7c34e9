/*
 * Parses three nested sections of the interstitial JSON into RefStringConfigAdNetworksDetails
 * objects with Gson, once, in the constructor, and hands them out unchanged. The base class
 * receives the whole object along with the section name, while this class keeps only the section
 * itself. Each getter returns the same instance on every call, so a change made by one caller is
 * seen by all the others.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Yandex interstitial config: where the ad's JSON response sits and how its icon and image
 * trackers are read, from the "interstitial" section. A missing section gives an empty details
 * object.
 */
public class YandexInterstitialAd extends PlayerConfigHolder {

    private final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty, so when obj or its interstitial section is null, parse finds no sections and
     * returns default details.
     */
    private JSONObject json = new JSONObject();

    private final RefStringConfigAdNetworksDetails metaDataConfig;
    private final RefStringConfigAdNetworksDetails iconConfig;
    private final RefStringConfigAdNetworksDetails imageTrackersConfig;

    public YandexInterstitialAd(JSONObject obj) {
        super(obj, "interstitial");
        // A null obj, or a section that is missing or is not a JSON object, keeps the empty
        // default.
        if (obj != null && obj.optJSONObject("interstitial") != null) {
            json = obj.optJSONObject("interstitial");
        }
        metaDataConfig = parse("data");
        iconConfig = parse("icon");
        imageTrackersConfig = parse("i_trk");
    }

    /**
     * Key and depth of the raw ad response; reg and ml point at the creative inside it.
     */
    public RefStringConfigAdNetworksDetails getMetaDataConfig() {
        return metaDataConfig;
    }

    /**
     * Icon fields: key is the domain field, reg the icon object, the raw data "title:image".
     */
    public RefStringConfigAdNetworksDetails getIconConfig() {
        return iconConfig;
    }

    /**
     * Tracker fields: key is the impressions name, reg the description name, the raw data
     * "title:image".
     */
    public RefStringConfigAdNetworksDetails getImageTrackersConfig() {
        return imageTrackersConfig;
    }

    private RefStringConfigAdNetworksDetails parse(String key) {
        JSONObject section = json.optJSONObject(key);
        // Gson reads the section from its string form. A missing key, or a value that is not an
        // object, gives a new default-built details object, never null.
        return section == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(section.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
