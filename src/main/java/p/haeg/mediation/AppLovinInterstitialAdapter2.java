/*
 * Follows an AppLovin interstitial through load, display and release. Because the base constructor
 * needs an AdConfigHolder before the instance exists, static helpers build it from the two
 * AppLovin fullscreen activity names and a PlayerFallbackAdapter. The constructor then loads
 * InterstitialAdConfig and renders the already loaded ad. Web-view extraction requests are queued
 * on the close tracker using the config's JSON metadata, on load and again when the ad activity is
 * displayed. A weak reference to the shown ad and an AdObjectTracker are held until release, and
 * onReleased pushes the adapter details into the VastTracker.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class AppLovinInterstitialAdapter2 extends AdNetworkAdapter2 {

    public InterstitialAdConfig interstitialConfig;
    public AdObjectTracker objectAdapter;
    public WeakReference<Object> adObjectRef;

    /**
     * Built from the mediator SDK in the constructor and updated with the adapter details in
     * onReleased.
     */
    public final VastTracker playerConfigHolder;

    public AppLovinInterstitialAdapter2(AdNetworkParams params) {
        super(
                params,
                createAdapterWrapper(params),
                false
        );
        this.playerConfigHolder = new VastTracker(params.getMediatorExtraData().getMediatorSdk());
        // interstitialConfig is loaded before onAdRendered runs; sendWebViewEvent, notifyDisplayed
        // and onReleased all dereference it without a null check.
        loadConfig();
        onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    /**
     * Static because it is evaluated inside the super(...) call, where no instance method may be
     * used yet.
     */
    public static AdConfigHolder createAdapterWrapper(AdNetworkParams params) {
        return new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.APPLOVIN,
                getPackageKeys(),
                AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                createPlayerAdapter(params),
                null
        ));
    }

    public static AdCallback createPlayerAdapter(AdNetworkParams params) {
        return new PlayerFallbackAdapter(new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON,
                params.getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD,
                null
        ));
    }

    /**
     * Returns a new mutable list on each call.
     */
    public static List<String> getPackageKeys() {
        ArrayList<String> packageKeys = new ArrayList<>();
        packageKeys.add("com.applovin.adview.AppLovinFullscreenActivity");
        packageKeys.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return packageKeys;
    }

    @Override
    public Object extractAdData(Object ad, String impId) {
        // The tag passed as impId is "onAdLoadedExcludeData"; the ad object is returned unchanged.
        sendWebViewEvent(ad, "onAdLoadedExcludeData");
        return ad;
    }

    @Override
    public void bindAd(Object object, MediatorExtraData mediatorExtraData) {
        AdDataHolder holderPayload = getAdNetworkParams().getAdController();
        // With no controller, adWrapper keeps its previous value; a controller that is not an
        // ObjectHolder fails the cast with ClassCastException.
        if (holderPayload == null) {
            return;
        }
        this.adWrapper = new InterstitialAdapter3(
                object,
                getActivityClassNames(),
                mediatorExtraData,
                AdType.INTERSTITIAL_AD_JSON,
                (ObjectHolder) holderPayload,
                getEventDispatcher()
        );
    }

    @Override
    public void onAdShown(Object ad) {
        // The reference is weak so that holding it does not keep the ad alive; the tracker is
        // created before super.onAdShown runs.
        adObjectRef = new WeakReference<>(ad);
        createObjectAdapter(adObjectRef);
        super.onAdShown(ad);
    }

    public final void createObjectAdapter(WeakReference<Object> adWeakReference) {
        // A failure in construction, including the AdDataExtractor cast of the data holder, is
        // only logged, and objectAdapter keeps its previous value.
        try {
            this.objectAdapter = new AdObjectTracker(
                    getEventDispatcher(),
                    adWeakReference,
                    AdFormat.INTERSTITIAL,
                    ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT,
                    (AdDataExtractor) this.adWrapper.getDataHolder()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void sendWebViewEvent(Object ad, String impId) {
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW,
                ad,
                interstitialConfig.getWebViewConfig().getJsonMD(),
                verificationSession,
                AppLovinInterstitialAdapter2.class,
                impId,
                null
        ));
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        notifyDisplayed(activity);
    }

    public final void notifyDisplayed(Activity activity) {
        // A null activity skips everything, including the extraction for the stored ad.
        if (activity != null) {
            sendWebViewEvent(activity, "onAdDisplayed");
            // The player view is looked up by the package keys in the JSON player config and is
            // published only when found.
            View playerView = ViewFinder.findViewByPackageName(
                    activity,
                    interstitialConfig.getPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys().toArray(new String[0])
            );
            if (playerView != null) {
                getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
            }
            // The same "onAdDisplayed" request is queued a second time for the ad object, but only
            // while the weak reference still holds it.
            if (adObjectRef != null) {
                Object ad = adObjectRef.get();
                if (ad != null) {
                    sendWebViewEvent(ad, "onAdDisplayed");
                }
            }
        }
    }

    @Override
    public void release() {
        // The base release runs first, then the tracker is cleared and the weak reference is
        // emptied and dropped.
        super.release();
        releaseObjectAdapter();
        if (adObjectRef != null) {
            adObjectRef.clear();
            adObjectRef = null;
        }
    }

    @Override
    public JSONObject toJson(Object ad) {
        // The argument is ignored; the data holder's data is returned, and anything other than a
        // JSONObject fails the cast.
        AdDataHolder dataHolder = adWrapper.getDataHolder();
        if (dataHolder == null) {
            return null;
        }
        Object data = dataHolder.getData();
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    @Override
    public Object transformAd(Object ad) {
        return null;
    }

    @Override
    public void onReleased() {
        playerConfigHolder.update(interstitialConfig.getAdapterDetails(), getNetworkParams().getMediatorExtraData());
    }

    public final void releaseObjectAdapter() {
        if (objectAdapter != null) {
            objectAdapter.clear();
            objectAdapter = null;
        }
    }

    public final void loadConfig() {
        // The cast throws if the manager holds a different config type for APPLOVIN and
        // INTERSTITIAL.
        interstitialConfig = (InterstitialAdConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }
}
