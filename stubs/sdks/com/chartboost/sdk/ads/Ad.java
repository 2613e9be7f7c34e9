// Stand-in for the Chartboost SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.chartboost.sdk.ads;

public interface Ad {
}
