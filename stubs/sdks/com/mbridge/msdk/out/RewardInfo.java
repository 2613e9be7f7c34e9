// Stand-in for the Mintegral SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.mbridge.msdk.out;

public class RewardInfo {
    public RewardInfo() {
    }
}
