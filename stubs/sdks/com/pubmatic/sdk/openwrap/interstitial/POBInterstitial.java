// Stand-in for the PubMatic OpenWrap SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.openwrap.interstitial;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBInterstitial implements POBBidEvent {
    private POBRequest adRequest;
    // The bid the ad was served for, as the SDK keeps it; set by whoever drives the ad.
    private POBBid bid;

    public POBInterstitial() {
    }

    public POBRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(POBRequest adRequest) {
        this.adRequest = adRequest;
    }

    @Override
    public POBBid getBid() {
        return bid;
    }

    public void setBid(POBBid bid) {
        this.bid = bid;
    }

    public abstract static class POBInterstitialListener {
        public POBInterstitialListener() {
        }

        public void onAdReceived(POBInterstitial ad) {
        }

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {
        }

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {
        }

        public void onAppLeaving(POBInterstitial ad) {
        }

        public void onAdOpened(POBInterstitial ad) {
        }

        public void onAdClosed(POBInterstitial ad) {
        }

        public void onAdClicked(POBInterstitial ad) {
        }

        public void onAdImpression(POBInterstitial ad) {
        }

        public void onAdExpired(POBInterstitial ad) {
        }
    }
}
