/*
 * Reads one ad format's network config out of a JSON stats model. The constructor picks the
 * section under formatKey, falling back to an empty object, and parseAllConfigs then fills the
 * cid, tag, urls and wv fields from the keys "cid", "tag", "urls" and "wv". Each parse turns a
 * missing or non-object key into a default-constructed instance, so after construction the getters
 * return objects rather than null. Malformed content makes Gson throw out of the constructor.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdConfigBase2 {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty, so a model without the section makes all four parses fall back to defaults.
     */
    public JSONObject json = new JSONObject();

    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;


    public AdConfigBase2(JSONObject statsModel, String formatKey) {
        // has() alone is not enough: optJSONObject gives null when the key holds a non-object such
        // as a string, and then the empty default stays.
        if (statsModel != null && statsModel.has(formatKey)) {
            JSONObject section = statsModel.optJSONObject(formatKey);
            if (section != null) {
                json = section;
            }
        }
        // The parse methods are final, so calling them from the constructor cannot reach subclass
        // overrides.
        parseAllConfigs();

    }


    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }


    public final void parseCidConfig() {
        JSONObject jsonConfig = json.optJSONObject("cid");
        if (jsonConfig == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        // Gson reads JSON text, so the org.json section is serialized to a string first.
        cidConfig = gson.fromJson(jsonConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseAllConfigs() {
        parseCidConfig();
        parseTagConfig();
        parseUrlsConfig();
        parseWvConfig();
    }

    public final void parseTagConfig() {
        JSONObject jsonConfig = json.optJSONObject("tag");
        if (jsonConfig == null) {
            tagConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagConfig = gson.fromJson(jsonConfig.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseUrlsConfig() {
        JSONObject jsonConfig = json.optJSONObject("urls");
        if (jsonConfig == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        urlsConfig = gson.fromJson(jsonConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseWvConfig() {
        JSONObject jsonConfig = json.optJSONObject("wv");
        if (jsonConfig == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(jsonConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
