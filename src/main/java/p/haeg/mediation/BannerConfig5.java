/*
 * Banner configuration built from the given JSON under the config key banner.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class BannerConfig5 extends BannerConfigBase  {

    public BannerConfig5(JSONObject json) {
        super(json, "banner");
    }

}
