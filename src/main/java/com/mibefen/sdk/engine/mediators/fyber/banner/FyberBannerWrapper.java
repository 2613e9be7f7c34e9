/*
 * An immutable pair of the banner's container and placement id, both fixed at construction;
 * nothing here checks either for null.
 */
package com.mibefen.sdk.engine.mediators.fyber.banner;

import android.view.ViewGroup;

/**
 * The app's handle on a Fyber banner: the container it shows the banner in and its placement.
 */
public class FyberBannerWrapper {

    private final ViewGroup container;
    private final String placementId;

    /**
     * Both values are stored as given, with no copy or validation.
     */
    public FyberBannerWrapper(ViewGroup container, String placementId) {
        this.container = container;
        this.placementId = placementId;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public String getPlacementId() {
        return placementId;
    }
}
