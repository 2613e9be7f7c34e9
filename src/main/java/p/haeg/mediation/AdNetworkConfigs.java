/*
 * Parses one ad network's section of a JSON configuration into typed detail objects. The
 * constructor narrows configJson to the object stored under the network name. loadConfigs then
 * runs the base parseAllConfigs and seven loaders, each reading one sub-key of configJson through
 * gson. A missing sub-key yields a default-constructed details object instead of null, so readers
 * of these fields need no absence check.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworkConfigs extends AdConfigWrapper {

	public RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;
	public RefGenericConfigAdNetworksDetails wvPlayerConfig;
	public RefGenericConfigAdNetworksDetails webViewConfig;
	public RefGenericConfigAdNetworksDetails dataConfig;
	public RefGenericConfigAdNetworksDetails adSettingsConfig;
	public RefJsonConfigAdNetworksDetails arlcConfig;
	public RefGenericConfigAdNetworksDetails arrvConfig;

	public AdNetworkConfigs(JSONObject jsonConfig, String networkName) {
		super(jsonConfig, networkName);
		// If the network key is absent or not an object, configJson keeps whatever the base
		// constructor set, and the sub-configs are read from that.
		if (jsonConfig != null && jsonConfig.optJSONObject(networkName) != null) {
			configJson = jsonConfig.optJSONObject(networkName);
		}
		// Because loadConfigs is public and not final, a subclass override called from here runs
		// before that subclass's own field initializers and constructor body.
		loadConfigs();
	}

	/**
	 * Reads the "wv" key: an object there is deserialized, while a config without "wv", or with a
	 * non-object value under it, gets an empty RefGenericConfigAdNetworksDetails.
	 */
	private void loadWebViewConfig() {
		JSONObject wvConfig = configJson.optJSONObject("wv");
		if (wvConfig == null) {
			this.webViewConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			this.webViewConfig = gson.fromJson(wvConfig.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	/**
	 * The base configs are parsed first. After that the seven loaders are independent and each
	 * overwrites its own field, so calling this again rebuilds every sub-config from the current
	 * configJson.
	 */
	public void loadConfigs() {
		super.parseAllConfigs();
		loadDynamicPollerConfig();
		loadWebViewConfig();
		loadWvPlayerConfig();
		loadDataConfig();
		loadAdSettingsConfig();
		loadArlcConfig();
		loadArrvConfig();
	}

	public RefJsonConfigAdNetworksDetails getArlcConfig() {
		return arlcConfig;
	}

	public RefGenericConfigAdNetworksDetails getArrvConfig() {
		return arrvConfig;
	}


	public RefGenericConfigAdNetworksDetails getWebViewConfig() {
		return webViewConfig;
	}

	public final void loadAdSettingsConfig() {
		JSONObject jsonObject = configJson.optJSONObject("ac");
		if (jsonObject == null) {
			adSettingsConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			adSettingsConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	/**
	 * The "arlc" sub-config is the only one here deserialized into RefJsonConfigAdNetworksDetails.
	 */
	public final void loadArlcConfig() {
		JSONObject jsonObject = configJson.optJSONObject("arlc");
		if (jsonObject == null) {
			arlcConfig = new RefJsonConfigAdNetworksDetails();
		} else {
			arlcConfig = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
		}
	}

	public final void loadArrvConfig() {
		JSONObject jsonObject = configJson.optJSONObject("arrv");
		if (jsonObject == null) {
			arrvConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			arrvConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void loadDataConfig() {
		JSONObject jsonObject = configJson.optJSONObject("data");
		if (jsonObject == null) {
			dataConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			dataConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	/**
	 * Same absent-to-default pattern as the other loaders, keyed "dpc" and producing the
	 * poller-specific details type.
	 */
	public final void loadDynamicPollerConfig() {
		JSONObject jsonObject = configJson.optJSONObject("dpc");
		if (jsonObject == null) {
			dynamicPollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
		} else {
			dynamicPollerConfig = gson.fromJson(jsonObject.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
		}
	}

	public final void loadWvPlayerConfig() {
		JSONObject jsonObject = configJson.optJSONObject("wv_p");
		if (jsonObject == null) {
			wvPlayerConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			wvPlayerConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

}
