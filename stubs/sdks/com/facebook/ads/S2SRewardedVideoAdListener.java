// Stand-in for the Meta Audience Network SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}
