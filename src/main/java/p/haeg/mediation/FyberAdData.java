/*
 * Keeps one Fyber ad object by weak reference and caches what reflection finds in it.
 * trackAdObject and its two aliases store the reference and call readData, which fills every field
 * from the ids given at construction. onPause and trackImpression simply read again. The getters
 * return only the last values read, clearAd empties them, and release also clears the reference.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a Fyber ad by reflection, with the given reflection ids: its ad spot and unit controller,
 * and the creative id, VAST tag, HTML tag and response strings found in them. The VAST markup is
 * the data handed to the verdict.
 */
public class FyberAdData implements AdDataHolder<String> {

    /**
     * Search depth in the ad object and in the spot, like the other network readers.
     */
    public static final int MAX_DEPTH = 6;

    /**
     * Captures the text after the first Impression tag, skipping an optional CDATA opener and
     * whitespace, up to a '<', a ']' or whitespace. Both <Impression><![CDATA[ abc ]]> and
     * <Impression id="1">abc</Impression> give abc.
     */
    private static final Pattern IMPRESSION = Pattern.compile("<Impression[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)");

    public PlayerConfigHolder config;
    public final AdSdk mediatorSdk;
    public final AdFormat adFormat;
    public final String placementId;
    public final FyberReflectionIds ids;
    public WeakReference<Object> adRef = new WeakReference<>(null);
    public InneractiveAdSpot adSpot;
    public Object unitController;
    public String spotString;
    public String controllerString;
    public String creativeId;
    public String vastTag;
    public String htmlTag;
    public String tnsResponse;

    public FyberAdData(PlayerConfigHolder config, AdSdk mediatorSdk, AdFormat adFormat, String placementId, FyberReflectionIds ids) {
        this.config = config;
        this.mediatorSdk = mediatorSdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.ids = ids;
    }

    /**
     * Keeps the ad weakly and reads its data at once.
     */
    public void trackAdObject(WeakReference<Object> adObjectRef) {
        // A null argument becomes an empty reference, so adRef is never null for readData,
        // getAdObject or release.
        adRef = adObjectRef != null ? adObjectRef : new WeakReference<>(null);
        readData();
    }

    /**
     * The rewarded tracker's form of trackAdObject.
     */
    public void attachAd(WeakReference<Object> adObjectRef) {
        trackAdObject(adObjectRef);
    }

    /**
     * The interstitial tracker's form of trackAdObject.
     */
    public void resolveAd(WeakReference<Object> adObjectRef) {
        trackAdObject(adObjectRef);
    }

    /**
     * Reads the spot and controller from the ad, then the strings from the spot (or the ad when
     * no spot is found). A value not found stays null.
     */
    public final void readData() {
        Object ad = adRef.get();
        // With no ad the method returns before touching any field, so the values from an earlier
        // read stay until clearAd.
        if (ad == null) {
            return;
        }
        adSpot = ReflectionUtils3.resolve(ids.getInneractiveAdSpotManager(), InneractiveAdSpot.class, ad, MAX_DEPTH);
        // Without a spot the ad itself is the root, so a failed spot lookup does not stop the
        // other lookups.
        Object root = adSpot != null ? adSpot : ad;
        unitController = ReflectionUtils3.resolve(ids.getInneractiveFullscreenUnitController(), Object.class, root, MAX_DEPTH);
        spotString = ReflectionUtils3.resolve(ids.getInneractiveAdSpotString(), String.class, root, MAX_DEPTH);
        // The controller string is searched only inside a found controller, and is set to null
        // otherwise.
        controllerString = unitController == null ? null : ReflectionUtils3.resolve(ids.getFullscreenUnitControllerString(), String.class, unitController, MAX_DEPTH);
        creativeId = ReflectionUtils3.resolve(ids.getCid(), String.class, root, MAX_DEPTH);
        vastTag = ReflectionUtils3.resolve(ids.getVastTag(), String.class, root, MAX_DEPTH);
        // An empty or missing tag falls back to the escaped one. There \" becomes a quote, \/ a
        // slash and \n a newline, so \"x\" turns into "x". A missing escaped tag leaves vastTag
        // null.
        if (TextUtils.isEmpty(vastTag)) {
            String escaped = ReflectionUtils3.resolve(ids.getVastEscapedTag(), String.class, root, MAX_DEPTH);
            vastTag = escaped == null ? null : escaped.replace("\\\"", "\"").replace("\\/", "/").replace("\\n", "\n");
        }
        htmlTag = ReflectionUtils3.resolve(ids.getHtmlViewTag(), String.class, root, MAX_DEPTH);
        tnsResponse = ReflectionUtils3.resolve(ids.getTnsResponse(), String.class, root, MAX_DEPTH);
    }

    /**
     * A paused banner may have refreshed its creative, so the data is read again.
     */
    public void onPause() {
        readData();
    }

    /**
     * At the impression the shown creative is read again.
     */
    public void trackImpression() {
        readData();
    }

    /**
     * Takes the format's config again from the registry.
     */
    public void reloadConfig() {
        // A null registry entry leaves config null, while an entry of another type makes the cast
        // throw.
        config = (PlayerConfigHolder) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FYBER, adFormat);
    }

    public Object getAdObject() {
        return adRef.get();
    }

    public InneractiveAdSpot getInneractiveSpot() {
        return adSpot;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * The VAST markup, or the tns response when the spot holds no VAST tag.
     */
    public String getMarkupData() {
        // An empty tag counts as absent, so "" falls through to tnsResponse, which may itself be
        // null.
        return !TextUtils.isEmpty(vastTag) ? vastTag : tnsResponse;
    }

    public String getRenderUrl() {
        return htmlTag;
    }

    /**
     * The id the ad spot holds for its current response.
     */
    public String getBidId() {
        return spotString;
    }

    public String getAdUnitKey() {
        return controllerString;
    }

    /**
     * "VAST", or "MRAID" for an HTML creative; null before anything is read.
     */
    public String getCreativeType() {
        // Any markup counts as VAST, the tns response included. The HTML tag decides only when
        // there is no markup, and with neither the type is null.
        if (!TextUtils.isEmpty(getMarkupData())) {
            return AdDataType.VAST.name();
        }
        return TextUtils.isEmpty(htmlTag) ? null : AdDataType.MRAID.name();
    }

    /**
     * The first impression URL of the VAST markup.
     */
    public String getImpressionUrl() {
        String markup = getMarkupData();
        if (markup == null) {
            return null;
        }
        Matcher matcher = IMPRESSION.matcher(markup);
        // Only the first match is used. Null markup never reaches the matcher, and empty markup
        // finds nothing.
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    public String getData() {
        return getMarkupData();
    }

    /**
     * Drops what was read from the ad; the ad itself stays tracked.
     */
    public void clearAd() {
        adSpot = null;
        unitController = null;
        spotString = null;
        controllerString = null;
        creativeId = null;
        vastTag = null;
        htmlTag = null;
        tnsResponse = null;
    }

    public void release() {
        clearAd();
        // trackAdObject kept the caller's own WeakReference, so clearing it here empties the
        // caller's reference as well.
        adRef.clear();
    }
}
