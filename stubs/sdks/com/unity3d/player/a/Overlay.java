// Stand-in for the Unity engine player class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.player.a;

public class Overlay {
    public float alpha;

    public Overlay() {
    }
}
