// Stand-in for the Prebid Mobile SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class BannerView extends FrameLayout {
    private BidResponse bidResponse;
    private BannerViewListener bannerListener;

    public BannerView(Context context) {
        super(context);
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBidResponse(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }

    /**
     * Only stores the listener and never calls it, unlike Prebid's BannerView, which reports load,
     * display and failure to it.
     */
    public void setBannerListener(BannerViewListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
