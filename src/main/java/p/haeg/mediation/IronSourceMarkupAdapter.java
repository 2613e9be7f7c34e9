/*
 * Extends the JSON adapter so that the checked data merges the extractor's bid with the HTML the
 * extractor pulls from the ad.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler of an ironSource interstitial that came as bid markup: the markup's bid, and its HTML
 * or MRAID creative when the markup carries one, are checked against the block list.
 */
public class IronSourceMarkupAdapter extends IronSourceJsonAdapter {

    public IronSourceMarkupAdapter(AdNetworkParams params) {
        super(params);
    }

    @Override
    public Object extractAdData(Object data, String scriptURl) {
        AdDataExtractor<?> extractor = getExtractor();
        if (extractor == null) {
            return null;
        }
        Object bid = extractor.getData();
        String html = extractor.extractAdObject(data);
        // With no HTML the bid is returned unchanged, as in the parent.
        if (html == null || html.isEmpty()) {
            return bid;
        }
        try {
            // The bid is copied by reparsing its text, so adding html leaves the extractor's
            // object untouched, and a non-JSON bid is dropped. Example: bid {"price":1} with html
            // "x" gives {"price":1,"html":"x"}.
            JSONObject creative = bid instanceof JSONObject ? new JSONObject(bid.toString()) : new JSONObject();
            creative.put("html", html);
            return creative;
        } catch (JSONException e) {
            // A failed parse or put is logged, and the plain bid is returned.
            ErrorLogger.logException(e);
            return bid;
        }
    }
}
