/*
 * Tracks an AdColony interstitial ad that a mediator has already loaded. The constructor gives the
 * base class a config holder that names the AdColony interstitial activity. It then loads the
 * AdColony interstitial config from the shared config manager and passes the loaded ad and
 * mediator data to handleAdResult. When the ad is shown, the ad object is found by reflection and
 * a poller looks for its web view. The poller hands the result to the ad block controller and
 * reports a missing web view to the close tracker. bindAd wraps each ad with a creative id reader
 * built on the same config.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.adcolony.sdk.AdColonyInterstitial;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class AdColonyInterstitialAdapter3 extends BaseBannerAdNetwork {

    /**
     * Set by initInfo and null until the constructor calls it; onAdShown and bindAd read it with
     * no null check.
     */
    public AdColonyInterstitialConfig interstitialInfo;

    public AdColonyInterstitialAdapter3(AdNetworkParams params) {
        // buildAdInfo is static because it runs inside the super call, before any instance field
        // of this class is assigned.
        super(params, buildAdInfo(params), false);
        // onAdShown and bindAd read interstitialInfo, so it is loaded before handleAdResult
        // receives the ad.
        initInfo();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }


    /**
     * The event bus and scope come from params, and the AdColony interstitial activity is the only
     * activity name listed. The mediator SDK and ad unit id come from the mediator extra data; the
     * last two arguments are null.
     */
    public static AdConfigHolder buildAdInfo(AdNetworkParams params) {
        return new AdConfigHolder(new FeaturesParams
                (params.getEventBus(),
                        params.getScope(), AdSdk.ADCOLONY,
                        AdUtils2.wrapInList("com.adcolony.sdk.AdColonyInterstitialActivity"),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getMediatorSdk(),
                        params.getMediatorExtraData().getAdUnitId(),
                        null,
                        null
                ));
    }

    @Override
    public void onAdShown(Object loadedAd) {
        super.onAdShown(loadedAd);
        // The md value from the ad config is passed as the third argument of the reflective
        // lookup. If nothing is found, the method returns after the base notification and no
        // polling starts.
        Integer rewardedAdViewMD = interstitialInfo.getAdConfig().getMd();
        Object adObject = ReflectionUtils3.resolve(AdColonyInterstitial.class, loadedAd, rewardedAdViewMD);
        if (adObject == null) return;

        // The elapsed value reported below is displayTime minus the later current time. For a web
        // view still missing 300 ms after display, it is -300.
        long displayTime = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails pollerConfig = interstitialInfo.getDynamicPollerConfig();
        // Polls until the AdColony web view is available, then hands it over
        AdViewLoader.Companion.create2(
                new DynamicPollerParams
                        (pollerConfig.getInitialDelayMS(),
                                pollerConfig.getTimeoutMS(),
                                pollerConfig.getDelayMultiplier(),
                                getNetworkParams().getScope(),
                                "t0",
                                "Adcolony Webview", Dispatchers.getMain(), Dispatchers.getDefault(), 0
                        ),
                () -> ReflectionUtils3.resolve(ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
                        WebView.class,
                        adObject,
                        interstitialInfo.getWebViewConfig().getMd()), rewardedAdActivity -> {
                    // The ad block controller receives the result before the null check, so it
                    // also receives null when no web view is found.
                    adBlockController.attachView(rewardedAdActivity);
                    if (rewardedAdActivity == null) {
                        // The close tracker gets the ad object, the web view md, this class and
                        // the elapsed time under the label onAdDisplayed. Both branches return
                        // Unit.INSTANCE because the Kotlin callback must return a value.
                        getCloseTracker().reportMissingWebView(adObject, interstitialInfo.getWebViewConfig().getMd().intValue(), AdColonyInterstitialAdapter3.class, "onAdDisplayed", displayTime - System.currentTimeMillis());
                        return Unit.INSTANCE;
                    }
                    return Unit.INSTANCE;
                });
    }

    /**
     * The creative id reader reads the interstitial config through the ADCOLONY_INTERSTITIAL_CID
     * reflection id.
     */
    @Override
    public void bindAd(Object ad, MediatorExtraData extraData) {
        // A new tracker is built for each render; the renderer started after this reads it.
        adAdapter = new AdColonyAdWrapper(ad, getActivityClassNames(), extraData, new CreativeIdReader(AdFormat.INTERSTITIAL, interstitialInfo, ReflectionId.ADCOLONY_INTERSTITIAL_CID), getEventDispatcher());
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base class handles the load first. If an events bridge exists, it is told the ad was
        // not verified at load, with reason AD_VALIDATED_ON_DISPLAY.
        super.onAdLoaded(ad);
        if (getNetworkParams().getEventsBridge() != null) {
            getNetworkParams().getEventsBridge().onAdNotVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), AdFormat.INTERSTITIAL, AdSdk.ADCOLONY, getNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getNetworkParams().getPublisherEvents());
        }
    }

    public final void initInfo() {
        // The config registered for AdColony interstitials is cast, so a config of any other type
        // throws ClassCastException.
        interstitialInfo = (AdColonyInterstitialConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }

}
