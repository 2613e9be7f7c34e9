package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityBannerAdapter extends AdapterBase {

    public final WeakReference<Object> viewRef; // Reference to the ad view
    public final MediatorExtraData adHolder; // Holder for additional ad data

    public final UnityBannerIdResolver bannerLoader;

    /**
     * Constructs a new UnityBannerAdapter with the provided ad view and mediator extra data.
     *
     * @param adView    The ad view.
     * @param adHolder  The holder for additional ad data, such as SDK information and ad unit ID.
     */
    public UnityBannerAdapter(Object adView, MediatorExtraData adHolder, UnityConfig unityConfig) {
        this.viewRef = new WeakReference<>(adView);
        this.adHolder = adHolder;
        this.bannerLoader = new UnityBannerIdResolver(unityConfig, adHolder.getAdSdk());
    }

    @Override
    public String resolveAdId(Object adObject) {
        // A non-empty cached ID skips parsing entirely.
        if (!TextUtils.isEmpty(adHolder.getCachedAdId(getAdSdk(), getSdk()))) return adHolder.getCachedAdId(getAdSdk(), getSdk());

        // The ad object is wrapped freshly, so the parse does not depend on the stored view
        // reference.
        bannerLoader.parseBid(new WeakReference<Object>(adObject));

        return bannerLoader.getParsedId();
    }

    @Override
    public void release() {
        // Clearing the view first means getAdMarkup afterwards resolves against null.
        viewRef.clear();
        bannerLoader.reset();
        adHolder.clear();
    }

    @Override
    public void attachActivity(Activity activity) {
        // Not relevant in this context
    }

    @Override
    public String getAdDisplayName() {
        return null;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public void prepare() {
        // Loading is deferred to prepare rather than done in the constructor.
        this.bannerLoader.loadConfig();
    }

    @Override
    public ViewGroup getContainer() {
        return adHolder.getAdView() instanceof ViewGroup ? (ViewGroup) adHolder.getAdView() : null;
    }

    @Override
    public String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    @Override
    public void onViewDetached() {
        // Not relevant in this context
    }

    @Override
    public AdDataHolder getLoader() {
        return this.bannerLoader;
    }

    @Override
    public String getAdMarkup() {
        return this.bannerLoader.resolveTag(viewRef.get());
    }

    @Override
    public String getAdSource() {
        return null;
    }

    @Override
    public String getAdFormatName() {
        return adHolder.getFormatName();
    }

    @Override
    public void onAdLoaded(Object loadedObject) {
        // Parses from the stored view, which may already be collected.
        bannerLoader.parseBid(viewRef);
    }

    @Override
    public AdSize getLoadResult() {
        return adHolder.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getAdSdk() {
        return this.adHolder.getAdSdk();
    }
}
