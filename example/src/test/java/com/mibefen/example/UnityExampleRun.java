/*
 * Waits for the plug-in's listener to replace the game's in LevelPlay, then shows the ad through
 * it until the game logs the blocked verdict. It then closes the ad and waits for the game's
 * listener to be back. Each wait polls through SdkRun.idleUntil with its own timeout.
 */
package com.mibefen.example;

import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackendStandIn;
import p.haeg.mediation.SdkRun;

/**
 * Runs the Unity game's activity under Robolectric against the backend stand-in and plays the
 * ironSource SDK's part: a loaded interstitial whose creative links to a blocked domain, shown
 * through the listener installed in LevelPlay, then closed. Prints what the game and the plug-in
 * logged.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleRun {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = BackendStandIn.start(Paths.get("target/backend"), Paths.get(SdkRun.DATA), 443);
        try {
            SdkRun.IronSourcePlay ironSource = new SdkRun.IronSourcePlay("https://blocked-ads.example/offer");
            UnityGameActivity game = Robolectric.buildActivity(UnityGameActivity.class).setup().get();
            SdkRun.idleUntil(() -> IronSource.getLevelPlayInterstitialListener() != game.gameListener, 30_000);
            LevelPlayInterstitialListener installed = IronSource.getLevelPlayInterstitialListener();
            // Fails the run with this message if LevelPlay's listener was never replaced.
            assertTrue("the plug-in installed no listener", installed != game.gameListener);
            ironSource.loadAndShow(installed);
            SdkRun.idleUntil(() -> logged("AHListener: onAdBlocked"), 15_000);
            // Closing goes through the installed listener; the game's own onAdClosed is what calls
            // unwatch, after which the next wait expects the game's listener back.
            installed.onAdClosed(ironSource.adInfo);
            SdkRun.idleUntil(() -> IronSource.getLevelPlayInterstitialListener() == game.gameListener, 15_000);

            System.out.println();
            System.out.println("== The game's and the plug-in's log");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Keeps the game's lines and those under the "MibeFenUnity" tag; other tags are
                // dropped.
                if (item.tag.equals(UnityGameActivity.TAG) || item.tag.equals("MibeFenUnity")) {
                    System.out.println("  " + item.tag + ": " + item.msg);
                }
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Prefix match against the game's tag only.
     */
    private static boolean logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityGameActivity.TAG)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
