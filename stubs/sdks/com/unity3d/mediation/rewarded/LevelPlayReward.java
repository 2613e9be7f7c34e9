// Stand-in for the Unity LevelPlay SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    public LevelPlayReward() {
    }
}
