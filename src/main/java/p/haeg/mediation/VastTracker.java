/*
 * update does all the work: it looks the value up, stores the raw text on the details, and stores
 * the extracted id on the extra data. mediatorSdk is fixed at construction and selects the depth
 * the details use for that mediator.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an AppLovin ad's creative id from the mediator's ad object with the network's configured
 * string lookup (key, expression, depth and length) and keeps it on the mediator extra data, so
 * the reports sent when the ad is blocked carry it.
 */
public class VastTracker {

    public final AdSdk mediatorSdk;

    public VastTracker(AdSdk mediatorSdk) {
        this.mediatorSdk = mediatorSdk;
    }

    /**
     * Nothing is kept when the details, the ad object or the value are missing. The raw value is
     * kept on the details; the expression's last group, when it matches, becomes the id.
     */
    public void update(RefStringConfigAdNetworksDetails details, MediatorExtraData extraData) {
        if (details == null || extraData == null) {
            return;
        }
        // The lookup runs on the ad object only while it is still alive, using the configured key,
        // length and mediator-specific depth.
        ReflectionResult2<String> result = AdDataFactory.findByKey(ReflectionId.UNCACHEABLE, extraData.getAdObjectIfAlive(), details.getKey(), false, details.getMl(), details.getActualMd(mediatorSdk, extraData.getAdFormat()));
        if (result == null || TextUtils.isEmpty(result.getValue())) {
            return;
        }
        String value = result.getValue();
        details.setCidRawData(value);
        if (!TextUtils.isEmpty(details.getReg())) {
            Matcher matcher = Pattern.compile(details.getReg()).matcher(value);
            if (matcher.find()) {
                // Example: reg id=(\d+) on "a;id=42" gives 42. With no groups, groupCount is 0 and
                // the whole match is used; with no match, the raw value is kept.
                value = matcher.group(matcher.groupCount());
            }
        }
        extraData.setCid(value);
    }
}
