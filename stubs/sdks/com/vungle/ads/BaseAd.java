// Stand-in for the Vungle (Liftoff) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.vungle.ads;

public class BaseAd {
    public BaseAd() {
    }
}
