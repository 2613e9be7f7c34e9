// Stand-in for the AppLovin (MAX) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public AppLovinSdkSettings() {
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
