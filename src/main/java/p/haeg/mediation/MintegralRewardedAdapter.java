/*
 * Adapts a Mintegral rewarded ad to the shared network adapter. It builds the feature and player
 * setup from the launch parameters, binds loaded ads into a holder together with the rewarded
 * config, and has the ad's JSON pulled from an activity's WebView. When onAdLoaded receives an
 * Activity, WebView extraction is scheduled, and its callback passes the WebView on to the
 * parent's load handling.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class MintegralRewardedAdapter extends AdNetworkAdapter2 {

    public MintegralRewardedFactory rewardedConfig;

    /**
     * initRewardedConfig runs before onAdRendered. bindAd and attachWebView both read
     * rewardedConfig.
     */
    public MintegralRewardedAdapter(AdNetworkParams params) {
        super(params, createWrapper(params), false);
        initRewardedConfig();
        onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    /**
     * Static because it runs inside the super call, before any instance method can be used. It
     * lists the two Mintegral reward video activity class names.
     */
    public static AdConfigHolder createWrapper(AdNetworkParams params) {
        return new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.MINTEGRAL,
                AdUtils2.stringListOf(
                        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                        "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"
                ),
                AdFormat.REWARDED,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                createPlayerSource(params),
                null
        ));
    }

    /**
     * The player adapter is built for JSON data and is given both the default and the main
     * coroutine dispatchers, tagged with the rewarded player reflection ID.
     */
    public static AdCallback createPlayerSource(AdNetworkParams params) {
        return new LevelPlayPlayerAdapter(
                new PlayerParams(
                        AdSdk.MINTEGRAL,
                        AdFormat.REWARDED,
                        AdDataType.JSON,
                        params.getScope(),
                        ReflectionId.MINTEGRAL_REWARDED_PLAYER,
                        Dispatchers.getDefault(), Dispatchers.getMain(),
                        ReflectionId.MINTEGRAL_REWARDED_PLAYER.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    @Override
    public Object extractAdData(Object bid, String adUnitId) {
        return bid;
    }

    /**
     * Callback target for extraction started from onAdLoaded. It returns Unit to fit the Function1
     * signature.
     */
    public final Unit onWebViewLoaded(WebView webview) {
        super.onAdLoaded(webview);
        return Unit.INSTANCE;
    }

    // Requests extraction of the rewarded JSON from the activity's WebView
    public final void attachWebView(Activity activity, Function1<WebView, Unit> callback) {
        // The request carries this class with the method name onAdDisplayed, the config's JSON
        // setting from its WebView section, and the verification session.
        WebViewExtractionRequest request = new WebViewExtractionRequest(
                getNetworkParams().getScope(),
                ReflectionId.MINTEGRAL_REWARDED_JSON_WEBVIEW,
                activity,
                rewardedConfig.getWebViewConfig().getJsonMD(),
                verificationSession,
                MintegralRewardedAdapter.class,
                "onAdDisplayed",
                callback
        );
        getCloseTracker().scheduleExtraction(request);
    }

    @Override
    public void bindAd(Object loadedObject, MediatorExtraData mediatorExtraData) {
        adWrapper = new AdHolderImpl(
                loadedObject,
                getActivityClassNames(),
                mediatorExtraData,
                rewardedConfig,
                getEventDispatcher()
        );
    }

    /**
     * The parent runs first. With a non-null activity, the player-data-ready event is published
     * before WebView extraction is scheduled without a callback.
     */
    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity == null) {
            return;
        }

        getEventDispatcher().publish(
                AdEvent.ON_AD_PLAYER_DATA_READY,
                activity
        );
        attachWebView(activity, null);
    }

    /**
     * Returns the holder's data cast to JSONObject, or null when the holder has none. loadedObject
     * is not used.
     */
    @Override
    public JSONObject toJson(Object loadedObject) {
        Object data = adWrapper.getDataHolder().getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public Object transformAd(Object loadedObject) {
        return loadedObject;
    }

    @Override
    public void onAdLoaded(Object loadedObject) {
        // Given an Activity, the WebView is fetched first and onWebViewLoaded hands it to the
        // parent. Any other object goes to the parent directly.
        if (loadedObject instanceof Activity) {
            attachWebView((Activity) loadedObject, this::onWebViewLoaded);
        } else {
            super.onAdLoaded(loadedObject);
        }
    }

    /**
     * Takes the rewarded config from the shared config manager's entry for the Mintegral rewarded
     * adapter.
     */
    public final void initRewardedConfig() {
        this.rewardedConfig = (MintegralRewardedFactory) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

}
