// Stand-in for the myTarget SDK interstitial (not the real SDK): only the members this project uses; holds state plainly.
package com.my.target.ads;

import com.my.target.common.BaseAd;

public class InterstitialAd extends BaseAd {
    // The served banner, as the library finds it by reflection. Set by whoever drives the ad.
    private Banner banner;

    public InterstitialAd() {
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    /** What the SDK keeps of a served banner: its id, type ("html" for markup), landing link and texts. */
    public static class Banner {
        private final String id;
        private final String type;
        private final String trackingLink;
        private final String title;
        private final String description;

        public Banner(String id, String type, String trackingLink, String title, String description) {
            this.id = id;
            this.type = type;
            this.trackingLink = trackingLink;
            this.title = title;
            this.description = description;
        }
    }
}
