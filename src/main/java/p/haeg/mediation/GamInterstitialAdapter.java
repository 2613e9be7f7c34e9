/*
 * Holds the data for a GAM interstitial ad shown in the foreground, keeping the ad's hierarchy by
 * weak reference. A JsonBiddingData built from the GAM config supplies the placement id and
 * extracts values when the ad loads. The ad unit id and bid response come from the mediator data.
 * The id returned by resolveAdId is cached: onAdLoaded sets it from the mediator data, and
 * otherwise it is resolved through the config and trimmed with the config's pattern. release
 * clears the cache and releases the mediator data.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamInterstitialAdapter extends ForegroundAdBase {

    public final GamInterstitialConfig adNetworkInfo;

    public final MediatorExtraData ad;

    public final JsonBiddingData adapterInfo;

    /**
     * Value returned by resolveAdId; null until onAdLoaded or resolveAdId sets it, and reset by
     * release.
     */
    public String cachedAdUnitId;

    public GamInterstitialAdapter(Object hierarchyRef, List<String> pckNames, MediatorExtraData ad, GamInterstitialConfig networkInfo, EventBus eventBus) {
        super(pckNames, eventBus);
        setHierarchyRef(new WeakReference<Object>(hierarchyRef));
        this.ad = ad;
        this.adNetworkInfo = networkInfo;
        this.adapterInfo = new JsonBiddingData(adNetworkInfo, ad.getMediatorSdk(), AdFormat.INTERSTITIAL, ReflectionId.b2);
    }

    public void prepare() {
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return adapterInfo;
    }

    @Override
    public String getHtml() {
        return null;
    }

    public String getBidResponse() {
        return ad.getBidResponse();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Values are extracted only while a hierarchy reference is set.
        if (adapterInfo != null && getHierarchyRef() != null) {
            adapterInfo.extractValue(getHierarchyRef());
        }
        // Overwrites any cached value, possibly with null. The mediator SDK and GAM are passed for
        // the SDK match.
        this.cachedAdUnitId = ad.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
    }

    @Override
    public AdSize getAdSize() {
        return ad.getSizeConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return ad.getMediatorSdk();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public String getPlacementId() {
        return adapterInfo != null ? adapterInfo.getPlacementId() : null;
    }

    @Override
    public String resolveAdId(Object object) {
        // A non-empty cached value is returned at once; null or an empty string falls through to
        // resolution through the config.
        if (!TextUtils.isEmpty(cachedAdUnitId)) {
            return cachedAdUnitId;
        }
        String resolved = adNetworkInfo.resolveCid(object, getMediatorSdk(), AdFormat.INTERSTITIAL);
        // If resolution gives null, the previous cached value is returned unchanged.
        if (resolved != null) {
            cachedAdUnitId = extractAdId(resolved);
        }
        return cachedAdUnitId;
    }

    // Returns the value after "=" in the first match of the configured pattern
    public final String extractAdId(String input) {
        // The pattern is compiled again on each call, from the config's current cid entry.
        Pattern pattern = Pattern.compile(adNetworkInfo.getCurrentCid().getReg());
        Matcher matcher = pattern.matcher(input);
        if (matcher.find() && matcher.group(0) != null) {
            // Only the first match is used, and the part after its first "=" is returned. For
            // example, "id=12345" gives "12345" and "a=b=c" gives "b". A match with no "=" throws
            // ArrayIndexOutOfBoundsException.
            String result = matcher.group(0).split("=", -1)[1];
            return result;
        } else {
            return null;
        }
    }

    public String getAdDisplayName() {
        return null;
    }

    @Override
    public void release() {
        super.release();
        cachedAdUnitId = null;
        ad.release();
    }
}
