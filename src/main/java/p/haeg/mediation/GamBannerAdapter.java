package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamBannerAdapter extends AdapterBase implements AdLoadListener {

    public final WeakReference<Object> viewRef; // Reference to the ad view
    public final MediatorExtraData adHolder; // Holder for additional ad data
    public final AdDataExtractor<Object> adSession; // Holder for additional ad data from the session

    public final AdResolver adResolver; // Resolver for ad information
    public String cachedAdId; // Cached ad ID
    public Boolean cacheEnabled = false;

    /**
     * Constructs a GamBannerAdapter with the provided ad view, ad holder, ad resolver, and session.
     *
     * @param adView    The ad view.
     * @param adHolder  The holder for additional ad data.
     * @param resolver  The resolver for ad information.
     * @param adSession The session holder.
     */
    public GamBannerAdapter(Object adView, MediatorExtraData adHolder, AdResolver resolver, AdDataExtractor<Object> adSession, boolean cacheEnabled) {
        this.viewRef = new WeakReference<>(adView);
        this.adHolder = adHolder;
        this.adResolver = resolver;
        this.adSession = adSession;
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Resolves the ad ID.
     *
     * @param adObject The ad object.
     * @return The resolved ad ID.
     */
    @Override
    public String resolveAdId(Object adObject) {

        // An ID already cached, from an earlier call or from onAdLoaded, wins over every other
        // source, so later calls never re-resolve.
        if (!TextUtils.isEmpty(cachedAdId)) return cachedAdId;

        // The session's creative ID is consulted only when caching is enabled; getCreativeId may
        // return "" here, which the next check treats as a miss.
        if (cacheEnabled) cachedAdId = adSession.getCreativeId();

        if (!TextUtils.isEmpty(cachedAdId)) return cachedAdId;

        // Falls back to resolving through the ad object only when neither the cache nor the
        // session produced a non-empty ID.
        String resolvedId = adResolver.resolve(adObject, getAdSdk(), AdFormat.BANNER);

        if (resolvedId != null) {
            // A markup with no pattern match yields null, leaving the cache empty so the next call
            // tries again.
            cachedAdId = extractAdId(resolvedId);
        }

        if (!TextUtils.isEmpty(cachedAdId)) return cachedAdId;

        // Callers always get a non-null value; "" means no ID could be found.
        return "";
    }

    /**
     * Extracts the ad ID from an ad markup.
     *
     * @param markup The ad markup.
     * @return The extracted ad ID.
     */
    public final String extractAdId(String markup) {
        // The pattern comes from the resolver's config and is compiled on every call, so a config
        // change applies to the next extraction.
        Pattern pattern = Pattern.compile(adResolver.getConfig().getReg());
        Matcher matcher = pattern.matcher(markup);

        try {
            // The whole match is expected to look like "key=value"; the part after the first '='
            // is the ID, e.g. "crid=123" gives "123".
            if (matcher.find() && matcher.group(0) != null) {
                // A match with no '=' throws ArrayIndexOutOfBoundsException, which is logged below
                // and turns into a null result.
                return matcher.group(0).split("=")[1];
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return null;
    }

    /**
     * Releases resources and data associated with this adapter.
     */
    @Override
    public void release() {
        // Only a ViewGroup had a hierarchy listener to detach; for other view types the reference
        // is left uncleared.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
            viewRef.clear();
        }
        cachedAdId = null;
        adHolder.clear();
    }

    /**
     * Placeholder method to attach an activity to the adapter.
     *
     * @param activity The activity to attach.
     */
    @Override
    public void attachActivity(Activity activity) {
        // Not relevant in this context
    }

    /**
     * Placeholder method to retrieve the ad display name.
     * <p>
     * Not relevant in this implementation.
     *
     * @return null
     */
    @Override
    public String getAdDisplayName() {
        return null;
    }

    /**
     * Retrieves the SDK this adapter belongs to.
     *
     * @return {@link AdSdk#GAM}
     */
    @Override
    public AdSdk getSdk() {
        return AdSdk.GAM;
    }

    /**
     * Placeholder method to prepare the adapter.
     * <p>
     * Not relevant in this implementation.
     */
    @Override
    public void prepare() {
        // Not relevant in this context
    }

    /**
     * Retrieves the container view for the ad.
     *
     * @return The container view.
     */
    @Override
    public ViewGroup getContainer() {
        return adHolder.getAdView() instanceof ViewGroup ? (ViewGroup) adHolder.getAdView() : null;
    }

    /**
     * Retrieves the ad unit ID.
     *
     * @return The ad unit ID.
     */
    @Override
    public String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    /**
     * Retrieves the ID of the ad.
     *
     * @return null
     */
    @Override
    public String getBidId() {
        return null;
    }

    /**
     * Placeholder method to handle view detachment.
     * <p>
     * Not relevant in this implementation.
     */
    @Override
    public void onViewDetached() {
        // Not relevant in this context
    }

    /**
     * Retrieves the ad data holder.
     *
     * @return The ad data holder.
     */
    @Override
    public AdDataHolder<?> getLoader() {
        return adSession;
    }

    /**
     * Retrieves the ad type information.
     *
     * @return The ad type.
     */
    @Override
    public AdType getAdInfo() {
        return adSession != null ? adSession.getAdFormatType() : null;
    }

    /**
     * Retrieves the ad markup.
     *
     * @return The ad markup.
     */
    @Override
    public String getAdMarkup() {
        return adSession != null ? adSession.getPlacementId() : null;
    }

    /**
     * Placeholder method to retrieve the ad source.
     * <p>
     * Not relevant in this implementation.
     *
     * @return null
     */
    @Override
    public String getAdSource() {
        return null;
    }

    @Override
    public String getAdFormatName() {
        return adHolder.getFormatName();
    }

    /**
     * Handles the event when an ad is loaded.
     *
     * @param loadedObject The loaded object.
     */
    @Override
    public void onAdLoaded(Object loadedObject) {
        if (adSession != null) {
            adSession.parseBid(viewRef);
        }
        // Overwrites any ID resolved earlier with the holder's cached value for this SDK pair,
        // which may be empty and force re-resolution later.
        cachedAdId = adHolder.getCachedAdId(getAdSdk(), getSdk());
    }

    /**
     * Retrieves the result of the ad load.
     *
     * @return The ad size.
     */
    @Override
    public AdSize getLoadResult() {
        return adHolder.getSize(AdFormat.BANNER);
    }

    /**
     * Retrieves the ad SDK.
     *
     * @return The ad SDK.
     */
    @Override
    public AdSdk getAdSdk() {
        return this.adHolder.getAdSdk();
    }
}
