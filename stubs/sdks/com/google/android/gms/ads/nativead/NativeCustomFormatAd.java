// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads.nativead;

import java.util.List;

public interface NativeCustomFormatAd {
    String getCustomFormatId();

    List<String> getAvailableAssetNames();

    CharSequence getText(String assetName);
}
