/*
 * Adds four interstitial-specific sub-configs on top of the AdUnitInfo section named
 * "interstitial". The overridden loadConfigs lets the base load its configs first. It then fills
 * maxAdView, webView, closeConfig and objConfig from the keys "max_adview", "wv", "f_close" and
 * "l_obj" of configJson.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig extends AdUnitInfo {
	public RefGenericConfigAdNetworksDetails maxAdView;
	public RefGenericConfigAdNetworksDetails webView;
	public RefStringConfigAdNetworksDetails closeConfig;
	public RefGenericConfigAdNetworksDetails objConfig;

	public InterstitialConfig(JSONObject jsonConfig) {
		super("interstitial", jsonConfig);
	}

	@Override
	public void loadConfigs() {
		// The base configs load before these four; each loader only reads configJson and
		// overwrites its own field, so their relative order does not matter.
		super.loadConfigs();
		loadMaxAdView();
		loadWebView();
		loadCloseConfig();
		loadObjConfig();
	}

	public RefStringConfigAdNetworksDetails getCloseConfig() {
		return closeConfig;
	}

	public RefGenericConfigAdNetworksDetails getObjConfig() {
		return objConfig;
	}

	public RefGenericConfigAdNetworksDetails getMaxAdView() {
		return maxAdView;
	}

	public RefGenericConfigAdNetworksDetails getWebView() {
		return webView;
	}

	/**
	 * A present "f_close" object is parsed with jsonParser into the string-valued details type; an
	 * absent or non-object value leaves a default-constructed instance instead.
	 */
	public final void loadCloseConfig() {
		JSONObject jsonObject = configJson.optJSONObject("f_close");
		if (jsonObject == null) {
			closeConfig = new RefStringConfigAdNetworksDetails();
		} else {
			closeConfig = jsonParser.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}

	public final void loadObjConfig() {
		JSONObject jsonObject = configJson.optJSONObject("l_obj");
		if (jsonObject == null) {
			objConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			objConfig = jsonParser.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void loadMaxAdView() {
		JSONObject jsonObject = configJson.optJSONObject("max_adview");
		if (jsonObject == null) {
			maxAdView = new RefGenericConfigAdNetworksDetails();
		} else {
			maxAdView = jsonParser.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void loadWebView() {
		JSONObject jsonObject = configJson.optJSONObject("wv");
		if (jsonObject == null) {
			webView = new RefGenericConfigAdNetworksDetails();
		} else {
			webView = jsonParser.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}
}
