/*
 * Tracks a Facebook full-screen ad. Construction sets the config for the given format, with
 * AudienceNetworkActivity as the display activity, and hands the loaded ad on at once. bindAd
 * builds a FacebookInterstitialAdapter. When the activity shows, its web view is found by
 * reflection at webViewDepth and attached to the verification session. The subclass changes only
 * the format and webViewDepth.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Handles Facebook interstitials: the tracker's holder reads the ad's JSON response, which is
 * checked against the rules, and the web view of the Audience Network activity, found with the
 * interstitial config's "wv" depth, is handed to the verification session. Rewarded videos are
 * handled the same way (FacebookRewardedAdWrapper), with their own format and depth.
 */
public class FacebookInterstitialHandler extends AdNetworkAdapter2 {

    public FacebookInterstitialHandler(AdNetworkParams params) {
        this(params, AdFormat.INTERSTITIAL);
    }

    protected FacebookInterstitialHandler(AdNetworkParams params, AdFormat adFormat) {
        super(params, new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.FACEBOOK,
                AdUtils2.wrapInList("com.facebook.ads.AudienceNetworkActivity"),
                adFormat,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null,
                null)), false);
        // This runs during construction, so in a subclass it comes before that subclass's own
        // field initializers.
        onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData extraData) {
        adWrapper = new FacebookInterstitialAdapter(loadedAd, getActivityClassNames(), extraData, getEventDispatcher());
    }

    @Override
    public Object extractAdData(Object data, String scriptURl) {
        // The ad data and the ad object pass through unchanged; the JSON is taken from the tracker
        // in toJson instead.
        return data;
    }

    @Override
    public Object transformAd(Object obj) {
        return obj;
    }

    /**
     * The JSON response the tracker's holder found; null while none was found.
     */
    @Override
    public JSONObject toJson(Object adData) {
        // The argument is ignored; the data comes from the adapter that bindAd set.
        Object data = adWrapper.getDataHolder().getData();
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        WebView webView = ReflectionUtils3.resolve(WebView.class, activity, webViewDepth());
        // Without a web view only the JSON response is checked.
        if (webView != null) {
            verificationSession.attachView(webView);
        }
    }

    /** The depth at which the ad activity holds its web view: the interstitial config's "wv". */
    protected Integer webViewDepth() {
        // This always reads the interstitial config and casts it, which is why the rewarded
        // subclass overrides this method.
        InterstitialConfig2 config = (InterstitialConfig2) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
        return config.getWebViewConfig().getMd();
    }
}
