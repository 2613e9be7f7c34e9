// Stand-in for the AppLovin (MAX) SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
