/*
 * Reads the API key, starts MibeFen and, only once initialization reports success, drives the SDK
 * in two ways. showInterstitial acts as the mediation: it passes each AdMob ad to the
 * direct-mediation adapter, then reports the ad displayed. watchIronSourceInterstitial replaces
 * the app's LevelPlay listener with the one MibeFen returns. Every outcome is logged under TAG,
 * and that log is all the Robolectric runs read back.
 */
package com.mibefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;
import com.mibefen.sdk.engine.mediators.levelplay.interstitial.IronsourceInterstitialAd;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The example app's screen: on create it starts MibeFen with the app's API key and logs the
 * result. The key comes with the launch intent; without one the app uses its demo key. Once the
 * SDK is ready, the app's mediation hands it two AdMob interstitials to analyse before they show
 * (one whose creative links to a domain on the block list, one clean) and logs each verdict; and
 * it hands its ironSource interstitial to MibeFen to watch, installing the listener it gets back.
 */
public class ExampleActivity extends Activity {

    public static final String EXTRA_API_KEY = "api_key";
    public static final String DEMO_API_KEY = "demo-api-key";
    /**
     * ExampleRun reads the logs under this tag; renaming it or rewording the "onSuccess" and
     * "verdict " messages breaks its waits and counts.
     */
    public static final String TAG = "MibeFenExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String apiKey = getIntent().getStringExtra(EXTRA_API_KEY);
        if (apiKey == null) {
            apiKey = DEMO_API_KEY;
        }
        AHSdkConfiguration configuration = new AHSdkConfiguration.Builder(apiKey).build();
        Log.i(TAG, "MibeFen.initialize with API key " + apiKey);
        // The ad work runs only inside this callback, so if initialization never succeeds no ad is
        // analysed, no listener is installed and no verdict is logged.
        MibeFen.initialize(this, configuration, () -> {
            Log.i(TAG, "onSuccess");
            showInterstitial("https://blocked-ads.example/landing");
            showInterstitial("https://clean-ads.example/landing");
            watchIronSourceInterstitial();
        });
    }

    /** The app's ironSource interstitial, watched through the listener MibeFen wraps around its own. */
    private void watchIronSourceInterstitial() {
        IronsourceInterstitialAd ad = new IronsourceInterstitialAd("DefaultInterstitial");
        LevelPlayInterstitialListener appListener = new LevelPlayInterstitialListener() {
            @Override public void onAdReady(AdInfo adInfo) { Log.i(TAG, "ironSource interstitial ready"); }
            @Override public void onAdLoadFailed(IronSourceError error) { }
            @Override public void onAdOpened(AdInfo adInfo) { }
            @Override public void onAdShowSucceeded(AdInfo adInfo) { }
            @Override public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { }
            @Override public void onAdClicked(AdInfo adInfo) { }
            @Override public void onAdClosed(AdInfo adInfo) { }
        };
        // Only onAdBlocked is overridden, so only a blocked verdict produces a log line here; its
        // "verdict " prefix makes it the third verdict ExampleRun waits for.
        AHListener verdicts = new AHListener() {
            @Override
            public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                Log.i(TAG, "verdict BLOCKED for the ironSource interstitial (getInterstitialResult: "
                        + MibeFen.getInterstitialResult(ad).getAdState() + ")");
            }
        };
        // LevelPlay calls whatever listener is installed here, so it is the listener
        // addInterstitial returns, not appListener, that ExampleRun reads back and drives.
        IronSource.setLevelPlayInterstitialListener(MibeFen.addInterstitial(AdSdk.IRONSOURCE, ad, appListener, verdicts));
    }

    /**
     * Plays the mediation's part for one interstitial: the ad as the AdMob SDK would hold it once
     * served a creative linking to the given page, handed to MibeFen and then shown.
     */
    private void showInterstitial(String landingUrl) {
        InterstitialAd ad = new InterstitialAd();
        try {
            // The creative id is the URL's hashCode in unsigned hex: a hash of 255 gives "cr-ff"
            // and a hash of -1 gives "cr-ffffffff", so the two landing pages get different ids
            // unless their hashes collide.
            ad.setAdResponse(new JSONObject()
                    .put("ad_unit_id", "ca-app-pub-0000000000000000/0000000000")
                    .put("creative_id", "cr-" + Integer.toHexString(landingUrl.hashCode()))
                    .put("html", "<html><body><a href=\"" + landingUrl + "\">Ad</a></body></html>"));
        } catch (JSONException e) {
            // Every key is a literal and every value a string, so put is not expected to throw;
            // the checked exception is rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
        // Both calls below go to this one adapter: analyzeAd registers the ad's analyser in the
        // adapter's registry, and onAdDisplayed finds it there by ad object and format.
        AdQualityAdapterManager mediation = MibeFen.useAsDirectMediation();
        mediation.analyzeAd(new AdAnalysisParameters(ad, AdFormat.INTERSTITIAL, AdSdk.ADMOB,
                "mediation-unit", "ca-app-pub-0000000000000000/0000000000"), (result, info) -> {
            if (result == AdAnalysisResult.VERIFIED || result == AdAnalysisResult.REPORTED
                    || result == AdAnalysisResult.BLOCKED) {
                Log.i(TAG, "verdict " + result + " for the interstitial linking to " + landingUrl);
            }
        });
        // Called as soon as analyzeAd returns, without waiting for its listener; because the
        // analyser is already registered by then, the display still reaches it.
        mediation.onAdDisplayed(ad, AdFormat.INTERSTITIAL);
    }
}
