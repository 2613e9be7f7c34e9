// Stand-in for the Mintegral SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.mbridge.msdk.out;

public class MBRewardVideoHandler {
    private RewardVideoListener listener;

    public MBRewardVideoHandler() {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }
}
