// Stand-in for the myTarget SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.my.target.common;

public class BaseAd {
    public BaseAd() {
    }
}
