package com.mibefen.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mibefen.sdk.configuration.AHSdkConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendStandIn;
import backend.Received;

import org.json.JSONObject;

import p.haeg.mediation.PreferenceStore;

/**
 * The start against the backend stand-in (in-process, port 443): a key the stand-in knows gets
 * onSuccess; an unknown key is refused the block list and the SDK stops.
 */
@RunWith(MibeFenStartTest.FreshSandboxRunner.class)
public class MibeFenStartTest {

    /** Each test gets its own Robolectric sandbox, so the SDK's singletons start fresh. */
    public static class FreshSandboxRunner extends RobolectricTestRunner {
        public FreshSandboxRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The "Class#method" entry is unique to each test method, so no two methods share an
            // equal configuration and none can reuse another's sandbox.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(method.getDeclaringClass().getName() + "#" + method.getName())
                    .build();
        }
    }

    private BackendStandIn backend;
    /**
     * Only the success callback sets this flag. JUnit makes a new instance for each test, so the
     * flag starts false every time.
     */
    private final AtomicBoolean succeeded = new AtomicBoolean();

    @Before
    public void startBackend() throws Exception {
        // Serves the stub data directory on port 443 and uses target/backend as its working
        // directory.
        backend = BackendStandIn.start(Paths.get("target/backend"), Paths.get("stubs/backend/data"), 443);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void start(String apiKey) {
        Context app = RuntimeEnvironment.getApplication();
        AHSdkConfiguration configuration = new AHSdkConfiguration.Builder(apiKey).build();
        // The callback only sets the flag, so a test learns of success by polling the flag, not
        // from the return of initialize.
        MibeFen.initialize(app, configuration, () -> succeeded.set(true));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Stops when the condition holds or the deadline passes, and never throws on timeout; the
        // assertions that follow report the failure. With 10_000 ms and 20 ms sleeps this is at
        // most about 500 rounds.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void knownKeyGetsOnSuccess() throws Exception {
        start("demo-api-key");
        idleUntil(succeeded::get, 10_000);

        assertTrue(succeeded.get());
        assertTrue(MibeFen.isInitialized());
        Received blockList = backend.awaitRequest("/bl", 0);
        assertNotNull(blockList);
        assertEquals(200, blockList.status);
        assertEquals("demo-api-key", blockList.field("key"));
    }

    @Test
    public void unknownKeyStopsTheSdk() throws Exception {
        start("unknown-key");
        // The block-list loader records the refused key when it stops the SDK.
        idleUntil(() -> "unknown-key".equals(PreferenceStore.getInstance().getString("client_last_key", null)), 10_000);
        // A correct stop leaves the flag false, so this waits the full 2 s to give a late
        // onSuccess time to show up.
        idleUntil(succeeded::get, 2_000);

        assertFalse(succeeded.get());
        assertFalse(MibeFen.isInitialized());
        // The default is true, so false here proves the stop wrote the value.
        assertFalse(PreferenceStore.getInstance().getBoolean("client_active", true));
        assertEquals("unknown-key", PreferenceStore.getInstance().getString("client_last_key", null));
        assertEquals(403, backend.awaitRequest("/bl", 0).status);

        // A watched ad still reaches the app's own listener when it loads.
        com.inmobi.ads.InMobiInterstitial ad = new com.inmobi.ads.InMobiInterstitial();
        AtomicBoolean appHeardLoaded = new AtomicBoolean();
        com.inmobi.ads.listeners.InterstitialAdEventListener appListener = new com.inmobi.ads.listeners.InterstitialAdEventListener() {
            @Override public void onAdLoadSucceeded(com.inmobi.ads.InMobiInterstitial i, com.inmobi.ads.AdMetaInfo info) { appHeardLoaded.set(true); }
        };
        ad.setListener(appListener);
        // Fires the load event straight into the listener that addInterstitial returns, to check
        // that it still reaches appListener after the SDK has stopped.
        MibeFen.addInterstitial(AdSdk.INMOBI, ad, appListener, null).onAdLoadSucceeded(ad, new com.inmobi.ads.AdMetaInfo());
        idleUntil(appHeardLoaded::get, 1_000);
        assertTrue("the app heard no onAdLoadSucceeded", appHeardLoaded.get());
    }

    @Test
    public void snapshotIsSentWhenTheConfigHasNoTimestamp() throws Exception {
        Path data = Files.createDirectories(Paths.get("target/no-config-ts"));
        // Copies every data file except sdk_config.json, which is written below with config_ts
        // removed.
        for (String name : new String[] {"abt.json", "blocklist.json", "keys.txt", "wrapper.js"}) {
            Files.copy(Paths.get("stubs/backend/data", name), data.resolve(name),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        JSONObject config = new JSONObject(Files.readString(Paths.get("stubs/backend/data/sdk_config.json")));
        config.remove("config_ts");
        Files.writeString(data.resolve("sdk_config.json"), config.toString());
        backend.stop();
        backend = BackendStandIn.start(Paths.get("target/backend"), data, 443);

        start("demo-api-key");
        idleUntil(succeeded::get, 10_000);
        // The snapshot can arrive after onSuccess, so it gets its own wait.
        idleUntil(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("/v1/sdkpimp")), 5_000);

        assertTrue(succeeded.get());
        assertNotNull("the integration snapshot was not sent", backend.awaitRequest("/v1/sdkpimp", 0));
    }
}
