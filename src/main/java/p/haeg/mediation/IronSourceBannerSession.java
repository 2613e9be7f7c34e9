package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * IronSourceBannerSession extends AdDataExtractor to manage ironSource banner ad data.
 */
public class IronSourceBannerSession extends AdDataExtractor<Object> {

    public IronSourceBannerFactory adapterFactory;
    public final AdSdk sdk;
    public final AdFormat format;
    public final String adUnitId;
    public JSONObject bidJson;
    public String responseJson = null;
    public String creativeId = null;

    /**
     * Constructs an IronSourceBannerSession with the given parameters.
     *
     * @param adapterFactory The factory for creating the adapter.
     * @param sdk The SDK-related information.
     * @param format The ad format type.
     * @param adUnitId The ad unit ID.
     */
    public IronSourceBannerSession(IronSourceBannerFactory adapterFactory, AdSdk sdk, AdFormat format, String adUnitId) {
        this.adapterFactory = adapterFactory;
        this.sdk = sdk;
        this.format = format;
        this.adUnitId = adUnitId;
    }

    /**
     * Parses the bid data from the provided Object.
     * Extracts relevant information to build the bid JSON object.
     *
     * @param objectToParse The object containing the bid information.
     */
    public void parseBid(WeakReference<Object> objectToParse) {
        // Parses at most once per session; clearData must run before a new bid can be parsed.
        if (bidJson == null) {
            try {
                // The configured key is a format string that receives the ad unit ID, producing
                // the per-unit property to read.
                String bidDataProp = String.format(adapterFactory.getConfig().getKey(), adUnitId); // Get the key for bid data

                // Extract the bid data object
                ReflectionResult2<String> bidData = AdDataFactory.findByKey(ReflectionId.IRONSOURCE_BANNER_OBJECT,
                        objectToParse.get(), bidDataProp, 28);

                // If the bid data extraction was successful
                if (bidData != null) {
                    responseJson = bidData.getValue(); // Store the response JSON
                    JSONObject response = new JSONObject(bidData.getValue());
                    // optString returns "" for a missing adMarkup, which decodes to "" and skips
                    // the rest.
                    String adMarkupString = URLDecoder.decode(response.optString("adMarkup"), "utf-8");

                    if (!TextUtils.isEmpty(adMarkupString)) {
                        JSONObject adMarkupObject = new JSONObject(adMarkupString);

                        // Extract bid information if available
                        if (adMarkupObject.has("seatbid")) {
                            // Only the first bid in seatbid is used; an empty bid array leaves
                            // bidJson null so a later call can retry.
                            if (adMarkupObject.getJSONObject("seatbid").has("bid") &&
                                    adMarkupObject.getJSONObject("seatbid").getJSONArray("bid").length() > 0) {

                                bidJson = adMarkupObject.getJSONObject("seatbid").getJSONArray("bid")
                                        .getJSONObject(0);
                                // Prefers "creativeId" and falls back to "crid"; if neither exists
                                // optString gives "".
                                this.creativeId = bidJson.has("creativeId")
                                        ? bidJson.optString("creativeId")
                                        : bidJson.optString("crid");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or decode failure is logged and leaves the session unparsed.
                ErrorLogger.logException(e);
            }
        }
    }

    public void reloadAdapter() {
        loadAdapter();
    }

    /**
     * The extractors' entry point: parses the bid data of the object given, or of the object a
     * WeakReference holds.
     */
    @Override
    public String extractCreativeId(Object objectToSearchIn) {
        parseBid(objectToSearchIn instanceof WeakReference ? (WeakReference<Object>) objectToSearchIn : new WeakReference<>(objectToSearchIn));
        return getCreativeId();
    }

    /**
     * Retrieves the creative ID from the bid JSON object.
     *
     * @return The creative ID as a String, or an empty string if not available.
     */
    @Override
    public String getCreativeId() {
        return creativeId != null ? creativeId : "";
    }

    /**
     * This session exposes no ad data.
     *
     * @return null
     */
    @Override
    public Object getData() {
        return null;
    }

    /**
     * Clears any stored bid data from the session.
     */
    @Override
    public void clearData() {
        this.bidJson = null;
        this.responseJson = null;
        this.creativeId = null;
    }

    public final void loadAdapter() {
        // Replaces the factory with the current config, so later parses use the new key format.
        this.adapterFactory = (IronSourceBannerFactory) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }
}
