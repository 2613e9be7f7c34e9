// Stand-in for the Meta Audience Network SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

/**
 * Unlike the SDK, where NativeAdBase is abstract and its values come from a loaded ad with no
 * public setters, this stub can be created directly, and each getter gives null until its setter
 * has run.
 */
public class NativeAdBase implements Ad {
    private String placementId;
    private Image adIcon;
    private Image adChoicesIcon;
    private Image adCoverImage;
    private String advertiserName;
    private String adBodyText;
    private String adUntrimmedBodyText;
    private String adCallToAction;
    private String adHeadline;
    private String adChoicesImageUrl;
    private String adChoicesLinkUrl;
    private String adChoicesText;
    private String adLinkDescription;
    private String adSocialContext;
    private String adTranslation;
    private String promotedTranslation;
    private String sponsoredTranslation;
    private Double adStarRating;

    public NativeAdBase() {
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(Image adIcon) {
        this.adIcon = adIcon;
    }

    public Image getAdChoicesIcon() {
        return adChoicesIcon;
    }

    public void setAdChoicesIcon(Image adChoicesIcon) {
        this.adChoicesIcon = adChoicesIcon;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    public void setAdCoverImage(Image adCoverImage) {
        this.adCoverImage = adCoverImage;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public void setAdBodyText(String adBodyText) {
        this.adBodyText = adBodyText;
    }

    public String getAdUntrimmedBodyText() {
        return adUntrimmedBodyText;
    }

    public void setAdUntrimmedBodyText(String adUntrimmedBodyText) {
        this.adUntrimmedBodyText = adUntrimmedBodyText;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public void setAdHeadline(String adHeadline) {
        this.adHeadline = adHeadline;
    }

    public String getAdChoicesImageUrl() {
        return adChoicesImageUrl;
    }

    public void setAdChoicesImageUrl(String adChoicesImageUrl) {
        this.adChoicesImageUrl = adChoicesImageUrl;
    }

    public String getAdChoicesLinkUrl() {
        return adChoicesLinkUrl;
    }

    public void setAdChoicesLinkUrl(String adChoicesLinkUrl) {
        this.adChoicesLinkUrl = adChoicesLinkUrl;
    }

    public String getAdChoicesText() {
        return adChoicesText;
    }

    public void setAdChoicesText(String adChoicesText) {
        this.adChoicesText = adChoicesText;
    }

    public String getAdLinkDescription() {
        return adLinkDescription;
    }

    public void setAdLinkDescription(String adLinkDescription) {
        this.adLinkDescription = adLinkDescription;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    public void setAdSocialContext(String adSocialContext) {
        this.adSocialContext = adSocialContext;
    }

    public String getAdTranslation() {
        return adTranslation;
    }

    public void setAdTranslation(String adTranslation) {
        this.adTranslation = adTranslation;
    }

    public String getPromotedTranslation() {
        return promotedTranslation;
    }

    public void setPromotedTranslation(String promotedTranslation) {
        this.promotedTranslation = promotedTranslation;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public void setSponsoredTranslation(String sponsoredTranslation) {
        this.sponsoredTranslation = sponsoredTranslation;
    }

    public Double getAdStarRating() {
        return adStarRating;
    }

    public void setAdStarRating(Double adStarRating) {
        this.adStarRating = adStarRating;
    }

    public static class Image {
        private String url;

        public Image() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
