/*
 * Tracks a Mintegral banner by binding a MintegralAdInstance. When extractAdData finds the
 * banner's WebView, it attaches that view to the verification session. The constructor loads the
 * Mintegral banner config before onAdRendered so that the depth is available. toJson reads the
 * campaign JSON from the instance's data holder and ignores its argument.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Handles Mintegral banners: the campaign JSON read from the MBBannerView by the tracker is checked
 * against the rules, and the banner's web view, found with the banner config's "wv" depth, is
 * handed to the verification session.
 */
public class MintegralBannerAdWrapper extends AdNetworkAdapter2 {

    public BannerConfig4 bannerConfig;

    public MintegralBannerAdWrapper(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.MINTEGRAL,
                Collections.emptyList(),
                AdFormat.BANNER,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null,
                null)), false);
        // The config is loaded before the ad is bound, because extractAdData reads it.
        bannerConfig = (BannerConfig4) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.BANNER);
        onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData extraData) {
        // The instance reads the campaign with the config of the mediator data's format.
        adWrapper = new MintegralAdInstance(loadedAd, extraData);
    }

    /**
     * Attaches the banner's web view, when one is found, and hands the banner to the tracker.
     */
    @Override
    public Object extractAdData(Object data, String scriptURl) {
        // The search depth comes from the banner details of the config loaded in the constructor.
        WebView webView = ReflectionUtils3.resolve(WebView.class, data, bannerConfig.getBannerDetails().getMd());
        if (webView != null) {
            verificationSession.attachView(webView);
        }
        // The banner object is returned unchanged whether or not a WebView was found.
        return data;
    }

    @Override
    public Object transformAd(Object obj) {
        return obj;
    }

    /**
     * The campaign JSON the tracker read; null while none was found.
     */
    @Override
    public JSONObject toJson(Object adData) {
        // adWrapper must have been set by bindAd before this runs.
        Object data = adWrapper.getDataHolder().getData();
        return data instanceof JSONObject ? (JSONObject) data : null;
    }
}
