// Stand-in for the AppLovin (MAX) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.impl.sdk;

public class AppLovinAdBase {
    public AppLovinAdBase() {
    }
}
