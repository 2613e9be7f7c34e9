/*
 * Holds the banner section of an ad-network config: the base class parses the JSON under the
 * "banner" name, and loadConfigs then reads its "wv" object into a
 * RefGenericConfigAdNetworksDetails that getBannerDetails returns.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig4 extends AdUnitInfo {

    public RefGenericConfigAdNetworksDetails bannerDetails;

    public BannerConfig4(JSONObject data) {
        super("banner", data);
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        // Runs after the base parsing so that configJson and jsonParser are ready.
        parseDetails();
    }

    public RefGenericConfigAdNetworksDetails getBannerDetails() {
        return bannerDetails;
    }

    public void parseDetails() {
        JSONObject detailsObject = configJson.optJSONObject("wv");

        // With no "wv" object, a default-constructed details object is stored instead of leaving
        // the field null.
        if (detailsObject == null) {
            bannerDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        bannerDetails = jsonParser.fromJson(detailsObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }


}
