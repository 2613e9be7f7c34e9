// Stand-in for the Meta Audience Network SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
