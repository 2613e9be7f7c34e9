// Stand-in for the BidMachine SDK class (not the real SDK): only the members this project uses; holds state plainly.
package io.bidmachine.nativead;

import io.bidmachine.BidMachineAd;

/**
 * Each field starts null or false and changes only through its setter; the SDK class instead takes
 * these values from the ad it loaded.
 */
public class NativeAd extends BidMachineAd<Object, Object, Object, Object, Object, Object> {
    private boolean video;
    private String title;
    private String description;
    private String callToAction;
    private MediaAsset icon;
    private MediaAsset mainImage;

    public NativeAd() {
    }

    public boolean hasVideo() {
        return video;
    }

    public void setHasVideo(boolean video) {
        this.video = video;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public MediaAsset getIcon() {
        return icon;
    }

    public void setIcon(MediaAsset icon) {
        this.icon = icon;
    }

    public MediaAsset getMainImage() {
        return mainImage;
    }

    public void setMainImage(MediaAsset mainImage) {
        this.mainImage = mainImage;
    }
}
