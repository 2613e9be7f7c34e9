// Stand-in for the AdColony SDK callback class (not the real SDK): only the members this project uses; holds state plainly.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public AdColonyAdViewListener() {
    }

    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyAdView ad) {
    }

    public void onClosed(AdColonyAdView ad) {
    }

    public void onClicked(AdColonyAdView ad) {
    }

    public void onLeftApplication(AdColonyAdView ad) {
    }
}
