// Stand-in for the Prebid Mobile SDK class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile;

public class NativeImage {
    private String url;

    public NativeImage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
