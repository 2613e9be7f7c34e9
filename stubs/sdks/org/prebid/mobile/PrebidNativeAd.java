// Stand-in for the Prebid Mobile SDK class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile;

import java.util.ArrayList;

/**
 * Fields start null and are set only by the setters here, while the SDK class reads these assets
 * from the winning bid's native response.
 */
public class PrebidNativeAd {
    private String iconUrl;
    private String title;
    private String sponsoredBy;
    private String callToAction;
    private String description;
    private String imageUrl;
    private ArrayList<NativeImage> images = new ArrayList<>();

    public PrebidNativeAd() {
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSponsoredBy() {
        return sponsoredBy;
    }

    public void setSponsoredBy(String sponsoredBy) {
        this.sponsoredBy = sponsoredBy;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<NativeImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<NativeImage> images) {
        this.images = images;
    }
}
