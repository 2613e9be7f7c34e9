/*
 * Tracks a Fyber interstitial shown in Fyber's fullscreen activity. The constructor registers
 * config naming that activity, plus a VAST player fallback tied to the audio-track reflection id.
 * It then loads the Fyber adapter config and hands the loaded ad to handleAdResult with a
 * VastContentEnricher. When the ad activity appears, the player view is located by package prefix
 * and published as player data, and a WebView extraction is scheduled. Both of these steps read
 * the adapter loaded in the constructor.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class FyberInterstitial extends BaseBannerAdNetwork {

    public FyberAdapter2 adapter;


    public FyberInterstitial(AdNetworkParams params) {
        super(params, new AdConfigHolder(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.FYBER,
                        AdUtils2.wrapInList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getMediatorSdk(),
                        params.getMediatorExtraData().getAdUnitId(),
                        new PlayerFallbackAdapter(
                                new PlayerParams(
                                        AdSdk.FYBER,
                                        AdFormat.INTERSTITIAL,
                                        AdDataType.VAST,
                                        params.getScope(),
                                        ReflectionId.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                                        Dispatchers.getDefault(),
                                        Dispatchers.getMain(),
                                        ReflectionId.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                                        PlayerConfigOwner.AD,
                                        null
                                )
                        ),
                        null
                )


        ), false);
        // attachPlayerView and trackDisplay read adapter without a null check, so it is set before
        // the ad is handled.
        loadAdapter();
        handleAdResult(params.getLoadedAd(), params.getMediatorExtraData(), new VastContentEnricher());
    }

    /**
     * Only delegates to the base.
     */
    @Override
    public void onAdShown(Object o) {
        super.onAdShown(o);
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData info) {
        // Expects the params' ad controller to be a FyberAdData. Anything else throws
        // ClassCastException here.
        adAdapter = new FyberInterstitialWrapper(
                loadedAd,
                getActivityClassNames(),
                info,
                (FyberAdData) getAdNetworkParams().getAdController(),
                getEventDispatcher()
        );
    }


    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity skips both the player lookup and the extraction, but the base is still
        // notified.
        if (activity != null) {
            attachPlayerView(activity);
            trackDisplay(activity);
        }
    }

    public final void attachPlayerView(Activity activity) {
        // Matches the first view whose package starts with any prefix from the VAST player config.
        // When nothing matches, no event is published.
        View playerView = ViewFinder.findViewByPackageName(activity, adapter.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }


    public final void trackDisplay(Activity activity) {
        // When the adapter has no VAST md value, 0 is passed. The request names this class and
        // "onAdDisplayed" as the source.
        getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.FYBER_INTERSTITIAL_VAST_WEBVIEW,
                activity,
                adapter.getMdConfig().getVastMD() != null ? adapter.getMdConfig().getVastMD() : 0,
                adBlockController,
                FyberInterstitial.class,
                "onAdDisplayed",
                null
        ));
    }

    public final void loadAdapter() {
        // Cast to FyberAdapter2. If the manager returns null, adapter stays null.
        adapter = (FyberAdapter2) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);

    }

}
