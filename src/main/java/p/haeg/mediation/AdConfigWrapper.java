/*
 * Parses one named section of an ad-network JSON configuration into typed detail objects with
 * Gson. The constructor picks the sub-object stored under the given name, or keeps an empty
 * JSONObject, and then runs parseAllConfigs to fill the fields that the getters return. Every
 * section except "prebid" falls back to a freshly constructed empty details object when it is
 * absent. Player configs are looked up through the inherited findPlayerConfig.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdConfigWrapper extends PlayerConfigHolder implements AdAdapter3 {

    public final Gson gson;
    public AdParams prebidConfig;
    public RefJsonConfigAdNetworksDetails rawConfig;
    public RefJsonConfigAdNetworksDetails coreConfig;
    public RefStringConfigAdNetworksDetails hTagConfig;
    public RefGenericConfigAdNetworksDetails mbdConfig;
    /**
     * Starts empty so that, when the passed JSON is null or has no object under the name, every
     * optJSONObject lookup returns null and each section takes its default.
     */
    public JSONObject configJson = new JSONObject();


    public AdConfigWrapper(JSONObject json, String name) {
        super(json, name);
        this.gson = new GsonBuilder().create();
        // A key that maps to a non-object value also leaves configJson empty, because
        // optJSONObject returns null for it.
        if (json != null && json.optJSONObject(name) != null) {
            configJson = json.optJSONObject(name);
        }
        // gson must already be assigned here, because every parse step deserializes with it.
        parseAllConfigs();
    }

    @Override
    public AdParams getAdParams() {
        return prebidConfig;
    }

    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    public RefStringConfigAdNetworksDetails getHTagConfig() {
        return hTagConfig;
    }

    public RefGenericConfigAdNetworksDetails getMbdConfig() {
        return mbdConfig;
    }

    /**
     * Each section is parsed on its own from configJson, so one missing section does not affect
     * the others.
     */
    public void parseAllConfigs() {
        parseRawConfig();
        parseCoreConfig();
        parseHTagConfig();
        parsePrebidConfig();
        parseMbdConfig();
    }

    public final void parseRawConfig() {
        JSONObject raw = configJson.optJSONObject("raw");
        if (raw == null) {
            rawConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        // The sub-object is turned back into JSON text because Gson reads text, not org.json
        // objects.
        rawConfig = gson.fromJson(raw.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseCoreConfig() {
        JSONObject core = configJson.optJSONObject("core");
        if (core == null) {
            coreConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        coreConfig = gson.fromJson(core.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    private void parseHTagConfig() {
        JSONObject htag = configJson.optJSONObject("h_tag");
        if (htag == null) {
            hTagConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        hTagConfig = gson.fromJson(htag.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * A missing "prebid" object leaves prebidConfig untouched, so getAdParams returns null unless
     * it was set another way.
     */
    public final void parsePrebidConfig() {
        JSONObject prebid = configJson.optJSONObject("prebid");
        if (prebid != null) {
            prebidConfig = gson.fromJson(prebid.toString(), AdParams.class);
        }
    }


    public void parseMbdConfig() {
        JSONObject mbd = configJson.optJSONObject("mbd");
        if (mbd == null) {
            mbdConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        mbdConfig = gson.fromJson(mbd.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType dataType, PlayerConfigOwner owner) {
        // Delegates to the lookup inherited from PlayerConfigHolder.
        return findPlayerConfig(dataType, owner);
    }
}
