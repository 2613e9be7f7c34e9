// Stand-in for the AppLovin (MAX) SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.applovin.mediation;

import android.os.Bundle;

public interface MaxNetworkResponseInfo {
    AdLoadState getAdLoadState();

    MaxMediatedNetworkInfo getMediatedNetwork();

    Bundle getCredentials();

    enum AdLoadState {
        AD_LOADED
    }
}
