/*
 * Loads the Mintegral rewarded config. After the base configs it parses the wv entry into
 * RefGenericConfigAdNetworksDetails with the base's JSON parser.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Mintegral rewarded config, read from the "rewarded" entry: the base configs plus the web view
 * depths ("wv") used to find the rewarded JSON in the ad's activity.
 */
public class MintegralRewardedFactory extends AdUnitInfo {

	/**
	 * Null until loadConfigs has run.
	 */
	public RefGenericConfigAdNetworksDetails webViewConfig;

	public MintegralRewardedFactory(JSONObject jsonConfig) {
		super("rewarded", jsonConfig);
	}

	@Override
	public void loadConfigs() {
		super.loadConfigs();
		loadWebViewConfig();
	}

	public RefGenericConfigAdNetworksDetails getWebViewConfig() {
		return webViewConfig;
	}

	/**
	 * A missing key gives an empty default, so the getter never returns null after loading.
	 */
	public final void loadWebViewConfig() {
		JSONObject jsonObject = configJson.optJSONObject("wv");
		if (jsonObject == null) {
			webViewConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			// The entry is turned back into text and parsed into the details class.
			webViewConfig = jsonParser.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}
}
