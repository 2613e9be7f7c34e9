package p.haeg.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.adapters.admob.AdMobAdapter;
import com.ironsource.mediationsdk.IronSourceObject;
import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.MibeFen;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import backend.Received;

/**
 * The start the tests share: the backend stand-in on this machine's port 443 serving a data
 * directory, and the SDK initialized against it with the stand-in's key, as an app starts it.
 */
public final class SdkRun {

    public static final String DATA = "stubs/backend/data";

    private SdkRun() {
    }

    /** Starts the stand-in on dataDir and the SDK against it; returns once onSuccess was heard. */
    public static BackendStandIn start(String dataDir) throws Exception {
        // The earlier tests' TLS connections hold native pipes until they are collected; collect
        // them first, so a test class of many tests stays within the process's open-files limit.
        System.gc();
        System.runFinalization();
        BackendStandIn backend = BackendStandIn.start(Paths.get("target/backend"), Paths.get(dataDir), 443);
        AtomicBoolean started = new AtomicBoolean();
        MibeFen.initialize(RuntimeEnvironment.getApplication(),
                new AHSdkConfiguration.Builder("demo-api-key").build(), () -> started.set(true));
        idleUntil(started::get, 10_000);
        assertTrue("the SDK did not start", started.get());
        return backend;
    }

    /** Runs the main looper, its clock going with real time, until the condition holds or the time is up. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The first request the backend received that matches, waiting up to timeoutMillis; null if none. */
    public static Received awaitReceived(BackendStandIn backend, Predicate<Received> match, long timeoutMillis)
            throws InterruptedException {
        Received[] found = new Received[1];
        idleUntil(() -> {
            for (Received r : backend.received()) {
                if (match.test(r)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }

    /** The block report (the report endpoint's POST with b=true), or null if none came in time. */
    public static Received awaitBlockReport(BackendStandIn backend, long timeoutMillis) throws InterruptedException {
        return awaitReceived(backend, r -> r.path.endsWith("/report") && "true".equals(r.field("b")), timeoutMillis);
    }

    /**
     * The ironSource SDK's part for one interstitial: an AdMob interstitial whose creative links to
     * the landing page won the auction and loaded; loadAndShow calls the installed listener as the
     * SDK does.
     */
    public static final class IronSourcePlay {
        public final InterstitialSmash smash;
        public final AdInfo adInfo;

        public IronSourcePlay(String landingUrl) throws Exception {
            String adMobUnit = "ca-app-pub-0000000000000000/1111111111";
            InterstitialAd admobAd = new InterstitialAd();
            admobAd.setAdResponse(new JSONObject()
                    .put("ad_unit_id", adMobUnit)
                    .put("creative_id", "cr-ironsource-1")
                    .put("html", "<html><body><a href=\"" + landingUrl + "\"><img src=\"" + landingUrl
                            + "/banner.png\"></a></body></html>"));
            AdMobAdapter admob = new AdMobAdapter();
            admob.getInterstitialAdapter().getAdUnitIdToAd().put(adMobUnit, admobAd);
            ImpressionData impression = new ImpressionData();
            impression.setAuctionId("auction-1");
            impression.setAdNetwork("AdMob");
            impression.setInstanceId("instance-1");
            impression.setPrecision("BID");
            impression.setRevenue(0.02);
            smash = new InterstitialSmash(admob);
            smash.setImpressionData(impression);
            IronSourceObject.getInstance().getInterstitialSmashes().add(smash);
            adInfo = new AdInfo(impression);
        }

        /** The ad loads; the app shows it a moment later. */
        public void loadAndShow(LevelPlayInterstitialListener installed) throws InterruptedException {
            smash.setState(InterstitialSmash.SMASH_STATE.LOADED);
            installed.onAdReady(adInfo);
            idleUntil(() -> false, 1_000);
            smash.setState(InterstitialSmash.SMASH_STATE.SHOWING);
            installed.onAdOpened(adInfo);
            installed.onAdShowSucceeded(adInfo);
        }
    }
}
