/*
 * A mutable holder that pairs a container fixed at construction with the banner view filled into
 * it later. The view stays null until setAdColonyAdView is called.
 */
package com.mibefen.sdk.engine.mediators.adcolony.banner;

import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAdView;

/**
 * The app's handle on an AdColony banner: the container it shows the banner in; the watcher keeps
 * the filled AdColonyAdView in it.
 */
public class AdColonyBannerWrapper {

    private final ViewGroup container;
    /**
     * Null until set, so getAdColonyAdView may return null and callers check before use.
     */
    private AdColonyAdView adColonyAdView;

    public AdColonyBannerWrapper(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    /**
     * A second call replaces the earlier view; the container is unaffected.
     */
    public void setAdColonyAdView(AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }
}
