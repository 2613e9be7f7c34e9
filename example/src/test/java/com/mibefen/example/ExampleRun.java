package com.mibefen.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.mibefen.sdk.engine.MibeFen;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.BackendStandIn;
import backend.Received;
import p.haeg.mediation.PreferenceStore;
import p.haeg.mediation.SdkRun;

/**
 * Runs the example app under Robolectric against the backend stand-in (started here, on this
 * machine's port 443) and prints the init result, the verdicts of the ads the app hands over and
 * what the backend received. The API key is the system property example.key (default: the app's
 * demo key). The run also plays the ironSource SDK's part: it holds a loaded AdMob interstitial
 * whose creative links to a blocked domain, and calls the listener the app installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static final long TIMEOUT_MS = 30_000;
    /** After the SDK has recorded its stop, how long the run still watches for onSuccess. */
    private static final long AFTER_STOP_MS = 3_000;

    @Test
    public void run() throws Exception {
        String key = System.getProperty("example.key", ExampleActivity.DEMO_API_KEY);
        BackendStandIn backend = BackendStandIn.start(Paths.get("target/backend"), Paths.get("stubs/backend/data"), 443);
        try {
            SdkRun.IronSourcePlay ironSource = new SdkRun.IronSourcePlay("https://blocked-ads.example/offer");
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_API_KEY, key);
            Robolectric.buildActivity(ExampleActivity.class, intent).setup();

            // The SDK's own record of a stop: the key the block list refused.
            PreferenceStore sdkPrefs = PreferenceStore.getInstance();
            // One deadline covers the init loop and both idleWhile waits: if onSuccess takes 20 s,
            // the verdicts get only the remaining 10 s.
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            long stopSeen = 0;
            while (!succeeded() && System.currentTimeMillis() < deadline) {
                // Only the first sighting is kept, so the grace period below counts from when the
                // stop was first seen.
                if (stopSeen == 0 && key.equals(sdkPrefs.getString("client_last_key", null))) {
                    stopSeen = System.currentTimeMillis();
                }
                // After a stop the loop keeps going AFTER_STOP_MS more in case onSuccess still
                // comes: a stop seen at 5 000 ms ends the loop just after 8 000 ms.
                if (stopSeen != 0 && System.currentTimeMillis() - stopSeen > AFTER_STOP_MS) {
                    break;
                }
                // Runs whatever is posted to the main looper, which Robolectric otherwise leaves
                // queued; the sleep lets work on other threads progress between passes.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The verdicts of the interstitials the app hands over after onSuccess.
            idleWhile(() -> succeeded() && verdicts() < 2, deadline);
            LevelPlayInterstitialListener installed = IronSource.getLevelPlayInterstitialListener();
            // Skipped when LevelPlay has no listener, so such a run prints its results without the
            // ironSource step.
            if (installed != null) {
                ironSource.loadAndShow(installed);
                idleWhile(() -> verdicts() < 3, deadline);
            }
            // Requests sent after the result (the integration snapshot) get a moment to arrive.
            backend.awaitRequest("/v1/sdkpimp", succeeded() ? 3_000 : 0);

            System.out.println();
            System.out.println("== Example app log");
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
                System.out.println("  " + item.msg);
            }
            System.out.println("== Init result");
            if (succeeded()) {
                System.out.println("  onSuccess (MibeFen.isInitialized() = " + MibeFen.isInitialized() + ")");
            } else {
                System.out.println("  no onSuccess; the SDK stopped: MibeFen.isInitialized() = " + MibeFen.isInitialized()
                        + ", client_active = " + sdkPrefs.getBoolean("client_active", false)
                        + ", client_last_key = " + sdkPrefs.getString("client_last_key", null));
            }
            System.out.println("== Backend received");
            for (Received r : backend.received()) {
                String apiKey = r.field("key");
                System.out.println("  " + r.summary() + (apiKey != null ? " key=" + apiKey : ""));
            }
            System.out.println("  (all of it, with the bodies: " + backend.logFile() + ")");
            // Passes on either outcome; fails only when the deadline passed with neither onSuccess
            // nor a recorded stop.
            assertTrue("neither onSuccess nor a stop within " + TIMEOUT_MS + " ms", succeeded() || stopSeen != 0);
        } finally {
            // Stopped in finally so the port is released even when the run throws or the assertion
            // fails.
            backend.stop();
        }
    }

    private static void idleWhile(java.util.function.BooleanSupplier condition, long deadline) throws InterruptedException {
        while (condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Counts every matching line since the run began, so the thresholds 2 and 3 used above are
     * totals, not increments.
     */
    private static int verdicts() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            if (item.msg.startsWith("verdict ")) {
                count++;
            }
        }
        return count;
    }

    private static boolean succeeded() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            if ("onSuccess".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
