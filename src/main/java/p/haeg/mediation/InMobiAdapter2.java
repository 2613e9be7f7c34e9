/*
 * Extracts an InMobi creative from the ad object with the format's "data" config. loadCreative
 * keeps the first non-empty value found as the markup and runs the config's expression on it for
 * the creative id. The getters return these values, and clearData resets them so the next
 * loadCreative searches again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an InMobi ad's creative by reflection: the markup that holds the key of the format's
 * "data" config, and the creative id that the config's expression finds in that markup.
 */
public class InMobiAdapter2 extends AdDataExtractor<String> {

    public final AdMobConfig config;
    public final AdSdk mediatorSdk;
    public final AdFormat adFormat;
    public final ReflectionId reflectionId;
    public String adMarkup;
    /**
     * Starts as "" rather than null, so getCreativeId gives "" when no expression has matched.
     */
    public String creativeId = "";

    public InMobiAdapter2(AdMobConfig config, AdSdk mediatorSdk, AdFormat adFormat, ReflectionId reflectionId) {
        this.config = config;
        this.mediatorSdk = mediatorSdk;
        this.adFormat = adFormat;
        this.reflectionId = reflectionId;
    }

    /**
     * Reads the markup once; without the ad or a config nothing is read, and a later call after a
     * successful read changes nothing.
     */
    public void loadCreative(WeakReference<Object> adRef) {
        Object ad = adRef.get();
        // adMarkup serves as the done flag: once it is set, calls return here until clearData
        // nulls it.
        if (ad == null || config == null || adMarkup != null) {
            return;
        }
        RefStringConfigAdNetworksDetails data = config.getData();
        ReflectionResult2<String> result = AdDataFactory.findByKey(reflectionId, ad, data.getKey(), data.getActualMd(mediatorSdk, adFormat));
        // A missing or empty value leaves adMarkup null, so the next call searches again.
        if (result == null || TextUtils.isEmpty(result.getValue())) {
            return;
        }
        adMarkup = result.getValue();
        if (!TextUtils.isEmpty(data.getReg())) {
            Matcher matcher = Pattern.compile(data.getReg()).matcher(adMarkup);
            if (matcher.find()) {
                // The last group wins. The expression id=(\w+)-(\d+) on "id=ab-42" gives "42", and
                // with no groups the whole match is taken.
                creativeId = matcher.group(matcher.groupCount());
            }
        }
    }

    @Override
    public String getData() {
        return adMarkup;
    }

    @Override
    public String getCreativeId() {
        // The last group can be null when it took no part in the match, and that is given as ""
        // here.
        return creativeId == null ? "" : creativeId;
    }

    @Override
    public void clearData() {
        adMarkup = null;
        creativeId = "";
    }
}
