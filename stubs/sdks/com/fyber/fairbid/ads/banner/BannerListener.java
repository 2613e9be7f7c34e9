// Stand-in for the Fyber (DT Exchange) SDK listener interface (not the real SDK): only the members this project uses; holds state plainly.
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {
    void onRequestStart(String placementId, String requestId);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onError(String placementId, BannerError bannerError);
}
