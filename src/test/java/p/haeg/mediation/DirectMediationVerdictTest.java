package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import backend.Received;

/**
 * Direct mediation against the backend stand-in: an AdMob interstitial whose creative carries a
 * domain of the block list is blocked and reported; one with a clean creative is verified.
 */
@RunWith(MibeFenStartTest.FreshSandboxRunner.class)
public class DirectMediationVerdictTest {

    private BackendStandIn backend;

    @Before
    public void startSdk() throws Exception {
        backend = BackendStandIn.start(Paths.get("target/backend"), Paths.get("stubs/backend/data"), 443);
        AtomicBoolean started = new AtomicBoolean();
        Context app = RuntimeEnvironment.getApplication();
        MibeFen.initialize(app, new AHSdkConfiguration.Builder("demo-api-key").build(), () -> started.set(true));
        idleUntil(started::get, 10_000);
        assertTrue(started.get());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static final String BLOCKED_URL = "https://blocked-ads.example/landing";

    private static String creativeId(String landingUrl) {
        return "cr-" + Integer.toHexString(landingUrl.hashCode());
    }

    /** An AdMob interstitial as the SDK would hold it once served the given creative. */
    private static InterstitialAd interstitial(String landingUrl) throws Exception {
        InterstitialAd ad = new InterstitialAd();
        ad.setAdResponse(new JSONObject()
                .put("ad_unit_id", "ca-app-pub-0000000000000000/0000000000")
                .put("creative_id", creativeId(landingUrl))
                .put("html", "<html><body><a href=\"" + landingUrl + "\"><img src=\"" + landingUrl
                        + "/banner.png\"></a></body></html>"));
        return ad;
    }

    /** Hands the ad over as a mediation would and shows it; returns the verdict the listener heard. */
    private static AdAnalysisResult analyzeAndShow(InterstitialAd ad) throws Exception {
        AdQualityAdapterManager mediation = MibeFen.useAsDirectMediation();
        assertNotNull(mediation);
        AtomicReference<AdAnalysisResult> verdict = new AtomicReference<>();
        mediation.analyzeAd(new AdAnalysisParameters(ad, AdFormat.INTERSTITIAL, AdSdk.ADMOB,
                "mediation-unit", "ca-app-pub-0000000000000000/0000000000"), (result, info) -> {
            if (result == AdAnalysisResult.VERIFIED || result == AdAnalysisResult.REPORTED
                    || result == AdAnalysisResult.BLOCKED) {
                verdict.set(result);
            }
        });
        mediation.onAdDisplayed(ad, AdFormat.INTERSTITIAL);
        idleUntil(() -> verdict.get() != null, 10_000);
        return verdict.get();
    }

    @Test
    public void blockedCreativeIsBlockedAndReported() throws Exception {
        InterstitialAd ad = interstitial(BLOCKED_URL);

        assertEquals(AdAnalysisResult.BLOCKED, analyzeAndShow(ad));
        assertEquals(AdStateResult.BLOCKED,
                MibeFen.useAsDirectMediation().getAdState(AdFormat.INTERSTITIAL, ad));
        // The block is reported to the backend with the ad's creative id and the block list version.
        Received report = null;
        long deadline = System.currentTimeMillis() + 10_000;
        while (report == null && System.currentTimeMillis() < deadline) {
            for (Received r : backend.received()) {
                if (r.path.endsWith("/report") && "true".equals(r.field("b"))) report = r;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the backend received no report of the blocked ad", report);
        assertEquals(creativeId(BLOCKED_URL), report.field("bcid"));
        assertEquals("stand-in-1", report.field("blVer"));
    }

    @Test
    public void cleanCreativeIsVerified() throws Exception {
        InterstitialAd ad = interstitial("https://clean-ads.example/landing");

        assertEquals(AdAnalysisResult.VERIFIED, analyzeAndShow(ad));
        assertEquals(AdStateResult.VERIFIED,
                MibeFen.useAsDirectMediation().getAdState(AdFormat.INTERSTITIAL, ad));
    }
}
