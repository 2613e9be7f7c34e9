/*
 * Drives one watched interstitial at a time through the calls the MAX SDK would make (load,
 * revenue paid, AdMob show, display), then checks how the SDK under test ends or spares it.
 * WatchedAd runs that whole sequence in its constructor, so each test starts with an ad already on
 * screen in its own AdActivity and only adds time or clicks. Tests wait by idling the run for
 * fixed spans or until a condition holds. They then read three outcomes: whether the ad's activity
 * is finishing, which block reasons reached the test's listener, and which reports the backend
 * received.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStandIn;
import backend.Received;

/**
 * The time limit, its high-CPM exemption and the click threshold on a watched interstitial: the
 * app's MAX interstitial, served by AdMob, handed to MibeFen.addInterstitial and shown in AdMob's
 * AdActivity, with the test's own block list turning the features on (a 3 s limit, a high-CPM
 * limit of 2.0, 3 clicks after 2 s of display).
 */
@RunWith(MibeFenStartTest.FreshSandboxRunner.class)
public class FullscreenFeaturesTest {

    private static final String DATA = "src/test/resources/fullscreen-features";

    private BackendStandIn backend;
    private Activity appActivity;

    @Before
    public void startSdk() throws Exception {
        // Each test gets a fresh SDK run and backend, stopped in stopBackend, so each test awaits
        // reports on its own backend.
        backend = SdkRun.start(DATA);
        // The app's own activity; the AdMob ad is shown from it, so AdActivity is started from it.
        appActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The loaded MAX ad as the MAX SDK reports it: AdMob's interstitial, with an exact revenue. */
    private static final class ServedAd implements MaxAd {
        final InterstitialAd admob = new InterstitialAd();
        final double revenue;

        ServedAd(double revenue) {
            this.revenue = revenue;
        }

        @Override public String getAdUnitId() { return "max-unit"; }
        @Override public String getCreativeId() { return "cr-max-1"; }
        @Override public String getNetworkName() { return "Google AdMob"; }
        @Override public String getNetworkPlacement() { return "ca-app-pub-0000000000000000/2222222222"; }
        /**
         * Reported with exact precision, so this is the value set against the high-CPM limit of
         * 2.0: an ad at 2.0 reaches the limit, while one at 1.5 does not.
         */
        @Override public double getRevenue() { return revenue; }
        @Override public String getRevenuePrecision() { return "exact"; }
        @Override public String getDspName() { return null; }
        @Override public String getDspId() { return null; }
        @Override public AppLovinSdkUtils.Size getSize() { return null; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
    }

    /** The app's MAX interstitial, watched, loaded, paid and shown as the MAX SDK does it. */
    private final class WatchedAd implements MaxAdListener {
        final MaxInterstitialAd ad = new MaxInterstitialAd("max-unit");
        final ServedAd served;
        /**
         * A concurrent set, since the SDK's listener may add reasons on another thread while the
         * test thread polls it.
         */
        final Set<AdBlockReason> blocked = ConcurrentHashMap.newKeySet();
        final AtomicBoolean loaded = new AtomicBoolean();
        /**
         * The listener that addInterstitial returns; the test calls it in place of the MAX SDK,
         * and it passes events on to this WatchedAd.
         */
        final MaxAdListener watcher;
        final ActivityController<AdActivity> adController;
        final Activity adActivity;

        WatchedAd(double revenue) throws Exception {
            served = new ServedAd(revenue);
            // Registered before any event is sent, so the SDK sees the load, revenue and display
            // of this ad; block reasons are gathered for the assertions.
            watcher = MibeFen.addInterstitial(AdSdk.MAX, ad, this, new AHListener() {
                @Override
                public void onAdBlocked(AdIncidentInfo info, Set<AdBlockReason> reasons) {
                    blocked.addAll(reasons);
                }
            });
            assertNotNull(watcher);
            watcher.onAdLoaded(served);
            // The app's onAdLoaded is reached only through the watcher, and not necessarily at
            // once, so the run idles up to 10 s for it.
            SdkRun.idleUntil(loaded::get, 10_000);
            assertTrue("the app heard no onAdLoaded", loaded.get());
            // The MAX SDK pays the revenue to the listener set on the ad.
            ad.getRevenueListener().onAdRevenuePaid(served);
            // Showing the AdMob ad starts AdActivity from the app's activity. That started intent
            // then builds the controller, so the activity the test checks is the one the show
            // launched.
            served.admob.show(appActivity);
            adController = Robolectric.buildActivity(AdActivity.class, shadowOf(appActivity).getNextStartedActivity());
            adActivity = adController.setup().get();
            // Sent only after setup has created and resumed AdActivity, so the watcher hears the
            // display with the ad's activity already on screen.
            watcher.onAdDisplayed(served);
        }

        /**
         * The only app callback the test reads; its flag is what the constructor waits on.
         */
        @Override public void onAdLoaded(MaxAd maxAd) { loaded.set(true); }
        @Override public void onAdLoadFailed(String adUnitId, MaxError error) { }
        @Override public void onAdDisplayed(MaxAd maxAd) { }
        @Override public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { }
        @Override public void onAdHidden(MaxAd maxAd) { }
        @Override public void onAdClicked(MaxAd maxAd) { }
    }

    /** The first report of this event type (and high-CPM flag) the backend received, or null. */
    private Received awaitReport(String eventType, boolean highCpm, long timeoutMillis) throws Exception {
        // Polls the backend's received requests for up to timeoutMillis. A missing hc field reads
        // as false because "true".equals(null) is false, so highCpm false also matches reports
        // that carry no flag.
        return SdkRun.awaitReceived(backend, r -> r.path.endsWith("/report")
                && eventType.equals(r.field("eventType")) && highCpm == "true".equals(r.field("hc")), timeoutMillis);
    }

    @Test
    public void pastItsLimitTheAdIsForceClosedAndReported() throws Exception {
        WatchedAd watched = new WatchedAd(1.0);
        // Paused and resumed while the limit runs (a notification shade), it still closes at its limit.
        watched.adController.pause().resume();
        // The condition never holds, so this only lets 1.5 s pass; that is still under the 3 s
        // limit, so the ad must be open.
        SdkRun.idleUntil(() -> false, 1_500);
        assertFalse(watched.adActivity.isFinishing());

        // Up to another 5 s easily covers the close due at 3 s after display.
        SdkRun.idleUntil(watched.adActivity::isFinishing, 5_000);
        assertTrue("the ad's activity was not finished", watched.adActivity.isFinishing());
        // The block reason may arrive after the activity finishes, so it is awaited on its own.
        SdkRun.idleUntil(() -> !watched.blocked.isEmpty(), 5_000);
        assertTrue(watched.blocked.contains(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD));
        assertNotNull("the backend received no time-limit report",
                awaitReport(EventType.INTERSTITIAL_TIME_LIMIT.getValue(), false, 10_000));
    }

    @Test
    public void anAdAtTheHighCpmLimitIsSparedAndReported() throws Exception {
        // Both ads are watched at once. 2.0 equals the high-CPM limit and 1.5 is under it, so only
        // the second should be closed at its 3 s mark.
        WatchedAd atTheLimit = new WatchedAd(2.0);
        WatchedAd below = new WatchedAd(1.5);

        SdkRun.idleUntil(below.adActivity::isFinishing, 8_000);
        assertTrue("the ad below the limit was not closed", below.adActivity.isFinishing());
        assertNotNull("the backend received no high-CPM incident",
                awaitReport(EventType.INTERSTITIAL_TIME_LIMIT.getValue(), true, 10_000));
        // Checked after the lower ad was closed; by then the 3 s had also passed for this ad,
        // which was displayed first.
        assertFalse("the ad at the limit was closed", atTheLimit.adActivity.isFinishing());
        assertTrue(atTheLimit.blocked.isEmpty());
    }

    @Test
    public void clicksPastTheThresholdCloseTheAdAndAreReported() throws Exception {
        WatchedAd watched = new WatchedAd(5.0); // spared by the time limit
        // Three clicks before 2 s of display (200 ms apart: the watcher drops closer ones) count, but close nothing.
        for (int i = 0; i < 3; i++) {
            // 210 ms keeps each click past the 200 ms gap the watcher drops, so clicks land near
            // 210, 420 and 630 ms.
            SdkRun.idleUntil(() -> false, 210);
            watched.watcher.onAdClicked(watched.served);
        }
        // Near 930 ms of display, three clicks in and still under 2 s, the ad stays open.
        SdkRun.idleUntil(() -> false, 300);
        assertFalse(watched.adActivity.isFinishing());

        SdkRun.idleUntil(() -> false, 1_300);
        // Near 2.23 s, past the 2 s mark, this fourth click goes over the threshold of 3.
        watched.watcher.onAdClicked(watched.served);
        SdkRun.idleUntil(watched.adActivity::isFinishing, 5_000);
        assertTrue("the ad's activity was not finished", watched.adActivity.isFinishing());
        SdkRun.idleUntil(() -> !watched.blocked.isEmpty(), 5_000);
        assertTrue(watched.blocked.contains(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD));
        assertNotNull("the backend received no click-threshold report",
                awaitReport(EventType.INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING.getValue(), false, 10_000));
    }
}
