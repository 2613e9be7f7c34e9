// Stand-in for the Pangle SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    public PAGRewardItem() {
    }
}
