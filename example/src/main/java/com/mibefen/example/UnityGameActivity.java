/*
 * Plays a Unity game's startup from Java. onCreate puts gameListener on LevelPlay's bridge and
 * installs it as LevelPlay's interstitial listener, then starts MibeFen; only the success callback
 * sets the static AHUnityMediators fields and creates the plug-in. The plugin field is written in
 * that callback and read by both the AHListener and gameListener's onAdClosed, so both rely on
 * initialization having succeeded first. UnityExampleRun follows the flow through LevelPlay's
 * installed listener and this activity's log.
 */
package com.mibefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.unity.androidbridge.AndroidBridge;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.ironsource.AHLevelPlayPlugin;

import java.util.Set;

/**
 * A Unity game's Android activity, doing the part that the game's C# code and LevelPlay's Unity
 * bridge do (the Unity engine is not here): LevelPlay's bridge installs the game's interstitial
 * listener; the game starts MibeFen, sets AHUnityMediators and has the library's plug-in watch its
 * legacy LevelPlay interstitial, a new-API interstitial unit and the rewarded unit. When its
 * AHListener hears the verdict, the game reads the interstitial's state; when the ad closes, it
 * stops watching.
 */
public class UnityGameActivity extends Activity {

    public static final String TAG = "UnityGame";

    /** The game's own LevelPlay interstitial listener, as the bridge holds it. */
    final LevelPlayInterstitialListener gameListener = new LevelPlayInterstitialListener() {
        @Override public void onAdReady(AdInfo adInfo) { Log.i(TAG, "the game's listener: onAdReady"); }
        @Override public void onAdLoadFailed(IronSourceError error) { }
        @Override public void onAdOpened(AdInfo adInfo) { Log.i(TAG, "the game's listener: onAdOpened"); }
        @Override public void onAdShowSucceeded(AdInfo adInfo) { }
        @Override public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { }
        @Override public void onAdClicked(AdInfo adInfo) { }
        @Override public void onAdClosed(AdInfo adInfo) {
            Log.i(TAG, "the game's listener: onAdClosed; the game stops watching");
            // Stops watching only the legacy interstitial unit; the other interstitial unit and
            // the rewarded unit stay watched.
            plugin.unwatch(AdFormat.INTERSTITIAL, AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
            // Inside the anonymous class, this is the listener itself, that is gameListener, not
            // the activity.
            Log.i(TAG, "after unwatch, LevelPlay's interstitial listener is the game's own: "
                    + (IronSource.getLevelPlayInterstitialListener() == this));
        }
    };
    private AHLevelPlayPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBridge.getInstance().setLevelPlayInterstitialWrapper(gameListener);
        // Installed before MibeFen starts, so a change of LevelPlay's listener away from this one
        // is the plug-in's doing, which is what UnityExampleRun waits for.
        IronSource.setLevelPlayInterstitialListener(gameListener);

        MibeFen.initialize(this, new AHSdkConfiguration.Builder(ExampleActivity.DEMO_API_KEY).build(), () -> {
            Log.i(TAG, "onSuccess");
            AHUnityMediators.isPublisherRunOnDebug = true;
            // UnityExampleRun waits for the "AHListener: onAdBlocked" prefix logged here.
            AHUnityMediators.ahAnalyze = new AHListener() {
                @Override
                public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                    Log.i(TAG, "AHListener: onAdBlocked " + blockReasons);
                    // By the time a verdict arrives, plugin has been assigned below, since nothing
                    // is watched before it is created.
                    Log.i(TAG, "getLegacyInterstitialState: " + plugin.getLegacyInterstitialState().getAdState());
                }
            };
            plugin = new AHLevelPlayPlugin();
            plugin.watchInterstitial(AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
            plugin.watchInterstitial("level_end_interstitial");
            plugin.watchRewarded(AHLevelPlayPlugin.IRONSOURCE_LEGACY_REWARDED_AD_UNIT_ID);
        });
    }
}
