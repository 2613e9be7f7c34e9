/*
 * Robolectric test of AHLevelPlayPlugin with the legacy LevelPlay interstitial. The game registers
 * its own listener with both the Unity bridge and IronSource, and the plugin's watch installs its
 * own listener in its place. A scripted load and show through SdkRun.IronSourcePlay must then
 * cause a block that is reported to AHUnityMediators.ahAnalyze. Unwatching must put back the
 * game's exact listener object and reset the state. The backend is stopped in a finally block, so
 * a failing assertion still stops it.
 */
package com.mibefen.unity.mediation.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.unity.androidbridge.AndroidBridge;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.unity.mediation.AHUnityMediators;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendStandIn;
import p.haeg.mediation.SdkRun;

/**
 * The Unity plug-in: the game's legacy LevelPlay interstitial, watched through the listener found
 * in LevelPlay's Unity bridge, comes out BLOCKED; unwatch puts the game's listener back.
 */
@RunWith(MibeFenStartTest.FreshSandboxRunner.class)
public class AHLevelPlayPluginTest {

    @Test
    public void legacyInterstitialBlockedThenUnwatched() throws Exception {
        BackendStandIn backend = SdkRun.start(SdkRun.DATA);
        try {
            // An empty listener: the test uses only its identity, which assertNotSame and
            // assertSame compare later.
            LevelPlayInterstitialListener game = new LevelPlayInterstitialListener() {
                @Override public void onAdReady(AdInfo adInfo) { }
                @Override public void onAdLoadFailed(IronSourceError error) { }
                @Override public void onAdOpened(AdInfo adInfo) { }
                @Override public void onAdShowSucceeded(AdInfo adInfo) { }
                @Override public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { }
                @Override public void onAdClicked(AdInfo adInfo) { }
                @Override public void onAdClosed(AdInfo adInfo) { }
            };
            // The same object goes to the bridge and to IronSource, so the identity checks below
            // compare against one listener.
            AndroidBridge.getInstance().setLevelPlayInterstitialWrapper(game);
            IronSource.setLevelPlayInterstitialListener(game);
            AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
            // A static hook. Only onAdBlocked is overridden, and it stores the reasons so the wait
            // below can end.
            AHUnityMediators.ahAnalyze = new AHListener() {
                @Override
                public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                    blocked.set(blockReasons);
                }
            };
            SdkRun.IronSourcePlay ironSource = new SdkRun.IronSourcePlay("https://blocked-ads.example/landing");

            AHLevelPlayPlugin plugin = new AHLevelPlayPlugin();
            plugin.watchInterstitial(AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
            LevelPlayInterstitialListener installed = IronSource.getLevelPlayInterstitialListener();
            // A different object proves that watchInterstitial installed its own listener over the
            // game's.
            assertNotSame(game, installed);
            // The scripted load and show drive the installed listener, not the game's.
            ironSource.loadAndShow(installed);
            // Pumps the looper for up to 15 s until a block is reported. The assertion that
            // follows fails with a message if none came.
            SdkRun.idleUntil(() -> blocked.get() != null, 15_000);

            assertNotNull("the game's AHListener heard no onAdBlocked", blocked.get());
            assertEquals(AdStateResult.BLOCKED, plugin.getLegacyInterstitialState().getAdState());
            // Unwatching must restore the very same listener object and return the legacy state to
            // UNKNOWN, not leave it BLOCKED.
            plugin.unwatch(AdFormat.INTERSTITIAL, AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
            assertSame(game, IronSource.getLevelPlayInterstitialListener());
            assertEquals(AdStateResult.UNKNOWN, plugin.getLegacyInterstitialState().getAdState());
        } finally {
            backend.stop();
        }
    }
}
