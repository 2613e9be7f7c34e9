// Stand-in for the InMobi SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.inmobi.ads;

public class InMobiNative {
    private String adCtaText;
    private String adDescription;
    private String adIconUrl;
    private String adLandingPageUrl;
    private String adTitle;

    /**
     * Takes none of the SDK constructor's Context, placement id and listener; the setters fill the
     * fields instead.
     */
    public InMobiNative() {
    }

    public String getAdCtaText() {
        return adCtaText;
    }

    public void setAdCtaText(String adCtaText) {
        this.adCtaText = adCtaText;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public String getAdLandingPageUrl() {
        return adLandingPageUrl;
    }

    public void setAdLandingPageUrl(String adLandingPageUrl) {
        this.adLandingPageUrl = adLandingPageUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }
}
