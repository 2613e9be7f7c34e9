// Stand-in for the myTarget SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.my.target.common.models;

public class VideoData {
    private String url;

    public VideoData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
