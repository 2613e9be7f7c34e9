/*
 * Answers a handler's questions about its banner from three sources: the mediator extra data for
 * SDK and unit ids, the extractor for the creative, and a weak view reference for the container.
 */
package p.haeg.mediation;

import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Banner tracker of a handler whose banner renders in a WebView: it holds the banner view weakly
 * and reads the banner through the handler's extractor.
 */
public class BannerWebController extends AdapterBase {

    /**
     * Held weakly, so this controller does not keep the banner view alive; getContainerView
     * returns null once the view has been collected.
     */
    public final WeakReference<Object> viewRef;
    public final MediatorExtraData adData;
    /**
     * This may be null; the creative id lookup then returns null, and onAdLoaded reads nothing.
     */
    public final AdDataExtractor<?> extractor;
    /** Whether the banner came with bid data (the mediator's markup) rather than only the view. */
    public final boolean hasBidData;

    public BannerWebController(Object viewRef, MediatorExtraData adData, AdDataExtractor<?> extractor, boolean hasBidData) {
        this.viewRef = new WeakReference<>(viewRef);
        this.adData = adData;
        this.extractor = extractor;
        this.hasBidData = hasBidData;
    }

    @Override
    public AdSdk getAdSdk() {
        return adData.getAdNetworkSdk();
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adData.getMediatorSdk();
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        if (extractor != null && ad != null) {
            extractor.extractCreativeId(new WeakReference<>(ad));
        }
    }

    @Override
    public String resolveAdId(Object adObject) {
        return extractor != null ? extractor.getCreativeId() : null;
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return extractor;
    }

    @Override
    public ViewGroup getContainerView() {
        Object view = viewRef.get();
        // A view that is not a ViewGroup is treated like a collected one.
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    @Override
    public void release() {
        // The extractor's data is cleared before the view reference is dropped.
        if (extractor != null) {
            extractor.clearData();
        }
        viewRef.clear();
    }
}
