// Stand-in for the myTarget SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

/**
 * myTarget fills a NativePromoBanner from the served ad and offers only getters; here each value
 * is set by hand through setters.
 */
public class NativePromoBanner {
    private String description;
    private String category;
    private String domain;
    private String ctaText;
    private String title;
    private boolean video;
    private ImageData icon;
    private ImageData image;

    public NativePromoBanner() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasVideo() {
        return video;
    }

    public void setHasVideo(boolean video) {
        this.video = video;
    }

    public ImageData getIcon() {
        return icon;
    }

    public void setIcon(ImageData icon) {
        this.icon = icon;
    }

    public ImageData getImage() {
        return image;
    }

    public void setImage(ImageData image) {
        this.image = image;
    }
}
