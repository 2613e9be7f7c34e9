// Stand-in for the Vungle (Liftoff) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.vungle.ads;

/**
 * Vungle's NativeAd fills these texts from the loaded ad and has no setters; here they are set by
 * hand.
 */
public class NativeAd extends BaseAd {
    private String adBodyText;
    private String adTitle;
    private String adCallToActionText;
    private String adSponsoredText;
    private Double adStarRating;

    public NativeAd() {
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public void setAdBodyText(String adBodyText) {
        this.adBodyText = adBodyText;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdCallToActionText() {
        return adCallToActionText;
    }

    public void setAdCallToActionText(String adCallToActionText) {
        this.adCallToActionText = adCallToActionText;
    }

    public String getAdSponsoredText() {
        return adSponsoredText;
    }

    public void setAdSponsoredText(String adSponsoredText) {
        this.adSponsoredText = adSponsoredText;
    }

    public Double getAdStarRating() {
        return adStarRating;
    }

    public void setAdStarRating(Double adStarRating) {
        this.adStarRating = adStarRating;
    }
}
