/*
 * Runs the SDK under Robolectric through an app's lifecycle and checks what reaches the backend.
 * Each test starts a BackendStandIn through SdkRun.start with the lifecycle data directory, builds
 * an activity and moves it between foreground and background with awayAndBack. It then waits
 * either on the backend's received requests or on local storage. LTV rows, the "ltltvd"
 * preference, an ANR exit record and stored abnormal-ad rows are each set up or produced before
 * the lifecycle step or SDK start that should send them. The backend field is stopped after every
 * test.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.abnormalads.AggAbNormalAd;
import com.mibefen.sdk.engine.features.ltv.LtvAd;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import backend.BackendStandIn;
import backend.Received;

/**
 * What the SDK does as the app goes to the background and comes back, and what it sends at start:
 * the LTV upload, the ANR watch, and the stored abnormal ads. The block list of these runs
 * (src/test/resources/lifecycle) turns LTV on with a 1 second threshold.
 */
@RunWith(MibeFenStartTest.FreshSandboxRunner.class)
public class AppLifecycleTest {

    private static final String DATA = "src/test/resources/lifecycle";

    /** The app's own screen. */
    public static class AppActivity extends Activity {
    }

    /**
     * Stays null until a test calls SdkRun.start, and stopBackend checks for that: a test that
     * fails while setting up storage never starts a backend.
     */
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    /** The app goes to the background for the given time, then comes back. */
    private static void awayAndBack(ActivityController<AppActivity> app, long awayMillis) throws Exception {
        // The calls follow Android's order, pause then stop. Stop is what takes the activity out
        // of sight; restart then resume brings it back to the front.
        app.pause().stop();
        // The condition never holds, so only the away time ends this wait.
        SdkRun.idleUntil(() -> false, awayMillis);
        app.restart().resume();
    }

    @Test
    public void ltvRowsOfWatchedAdsUploadedOnReturnPastTheThreshold() throws Exception {
        // The backend and SDK start before the activity is built, so the SDK is running when the
        // activity's lifecycle begins.
        backend = SdkRun.start(DATA);
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        InterstitialAd ad = new InterstitialAd();
        // Reuses DirectMediationVerdictTest's AdMob unit and HTML builder with CLEAN_URL, the
        // creative that cleanCreativeIsVerified expects to be VERIFIED.
        ad.setAdResponse(new JSONObject().put("ad_unit_id", DirectMediationVerdictTest.ADMOB_UNIT)
                .put("creative_id", "cr-ltv-1")
                .put("html", DirectMediationVerdictTest.html(DirectMediationVerdictTest.CLEAN_URL)));
        // analyzeAndShow returns null when no final verdict arrived within its wait, so this only
        // requires that some verdict came.
        assertNotNull(DirectMediationVerdictTest.analyzeAndShow(ad, AdFormat.INTERSTITIAL, AdSdk.ADMOB,
                DirectMediationVerdictTest.ADMOB_UNIT));
        // A click and then a close, in this order, which the stored row is expected to show as one
        // click and a close time.
        MibeFen.useAsDirectMediation().onAdClicked(ad, AdFormat.INTERSTITIAL);
        MibeFen.useAsDirectMediation().onAdClosed(ad, AdFormat.INTERSTITIAL);
        // An ad_close_ts above zero means the close has been written, not just the display; the
        // wait ends as soon as such a row exists.
        SdkRun.idleUntil(() -> LtvAdStorage.INSTANCE.readAll().stream().anyMatch(r -> r.getAd_close_ts() > 0),
                5_000);
        List<LtvAd> rows = LtvAdStorage.INSTANCE.readAll();
        assertEquals(1, rows.size());
        assertEquals(AdSdk.ADMOB.getId(), rows.get(0).getAd_network());
        assertEquals(1, rows.get(0).getAd_clicks());
        // The close cannot be stamped before the display; equality is allowed for stamps taken in
        // the same millisecond.
        assertTrue(rows.get(0).getAd_close_ts() >= rows.get(0).getAd_display_ts());

        SdkRun.idleUntil(() -> false, 2_000); // the app stays in front for two seconds of LTV
        // Away for 1.5 s, then back; the upload is awaited only after this return.
        awayAndBack(app, 1_500);

        // Matches on the path suffix alone, so the first received request to any path ending in
        // /ltv is taken.
        Received upload = SdkRun.awaitReceived(backend, r -> r.path.endsWith("/ltv"), 10_000);
        assertNotNull("the backend received no LTV upload", upload);
        // The row's impression id inside the data field ties this upload to the row read before it
        // was sent.
        assertTrue(upload.field("data").contains(rows.get(0).getImp_id()));
        // The deletion can follow the upload, so the test waits for the table to empty before
        // asserting it.
        SdkRun.idleUntil(() -> LtvAdStorage.INSTANCE.readAll().isEmpty(), 5_000);
        assertTrue("the sent rows are still in ltv_table", LtvAdStorage.INSTANCE.readAll().isEmpty());

        // The next period counts from zero: a brief session adds no seconds to the ones sent.
        awayAndBack(app, 200);
        // The 2 s counted before the upload would give at least 2 if they were carried into the
        // new period. Any value of 1 or below passes, including an absent key read as the -1
        // default.
        assertTrue(PreferenceStore.getInstance().getInt("ltltvd", -1) <= 1);
    }

    @Test
    public void storedLtvTotalKeptWhenThePeriodEndsWithNoRows() throws Exception {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // 100 sits far above what the one second in front below can add, so any value under 100
        // shows the total was replaced rather than added to.
        store.putInt("ltltvd", 100);
        store.putLong("ltltv", System.currentTimeMillis() - 60_000); // the last session, a minute ago
        backend = SdkRun.start(DATA);
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // One second in front with no ad shown, so no LTV row exists when the period ends.
        SdkRun.idleUntil(() -> false, 1_000);

        // Going to the background ends the period while there are no rows to upload.
        app.pause().stop();
        // Stops early once the value changes. If it never changes, the full two seconds pass and
        // the unchanged 100 satisfies the assertion.
        SdkRun.idleUntil(() -> store.getInt("ltltvd", -1) != 100, 2_000);
        // The check is >= 100, so the total may grow but not drop.
        assertTrue("the stored LTV total was overwritten", store.getInt("ltltvd", -1) >= 100);
    }

    @Test
    public void anrExitRecordReportedOnReturnFromBackground() throws Exception {
        backend = SdkRun.start(DATA);
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // The trace's first frame names MainActivity.onClick; the report's meta field is later
        // searched for that text.
        String trace = "\"main\" prio=5 tid=1 Blocked\n"
                + "  at com.example.app.MainActivity.onClick(MainActivity.java:42)\n"
                + "  at android.view.View.performClick(View.java:7448)\n";
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Adds an ANR exit record, stamped now, to the shadowed ActivityManager while the app is
        // still in front, so it exists before the app leaves and returns.
        shadowOf(activityManager).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_ANR)
                .setTimestamp(System.currentTimeMillis())
                .setTraceInputStream(new ByteArrayInputStream(trace.getBytes(StandardCharsets.UTF_8)))
                .build());

        // A short 200 ms away: the report is expected on the return itself, with no threshold to
        // pass.
        awayAndBack(app, 200);

        // Both the /debug path and the type field must match, so debug posts of other types are
        // passed over.
        Received report = SdkRun.awaitReceived(backend,
                r -> r.path.endsWith("/debug") && "app_anr".equals(r.field("type")), 10_000);
        assertNotNull("the backend's debug endpoint received no app_anr", report);
        assertTrue(report.field("meta").contains("MainActivity.onClick"));
    }

    @Test
    public void storedAbnormalAdsPostedAtStartAndDeleted() throws Exception {
        // The rows go straight into the database before the SDK starts, so SDK start is the only
        // step that can find and send them.
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        AbNormalAdMapper mapper = new AbNormalAdMapper();
        for (String id : new String[] {"ab-1", "ab-2"}) {
            // The first argument is the row's guuid, the same column the upsert below matches on,
            // so "ab-1" and "ab-2" make two rows rather than one replaced row.
            AggAbNormalAd row = new AggAbNormalAd(id, "cr-" + id, "unit-1", 1, 1, 0, 2,
                    System.currentTimeMillis() - 60_000, System.currentTimeMillis());
            database.upsert(new DbQuery(TableSchema.ABNORMAL_AD_TABLE, new String[] {"guuid"}, new String[] {id},
                    DbQuery.Operator.EQUAL, null, null, null, mapper.toContentValues(row)));
        }
        // Null columns and values with no content select every row of the table.
        DbQuery all = new DbQuery(TableSchema.ABNORMAL_AD_TABLE, null, null, DbQuery.Operator.EQUAL, null, null, null, null);
        // Proves both rows exist before the SDK starts, so an empty table afterwards means they
        // were removed.
        assertEquals(2, database.queryList(all, mapper).size());

        // Starting the SDK is the whole trigger here; no activity or ad is involved.
        backend = SdkRun.start(DATA);

        Received posted = SdkRun.awaitReceived(backend, r -> r.path.endsWith("/abnormal"), 10_000);
        assertNotNull("the backend received no abnormal ads", posted);
        // Both ids must be in the data field of the first matching request, so the two rows are
        // expected in a single post.
        assertTrue(posted.field("data").contains("ab-1") && posted.field("data").contains("ab-2"));
        SdkRun.idleUntil(() -> database.queryList(all, mapper).isEmpty(), 5_000);
        assertTrue("the sent rows are still in abnormal_ad_table", database.queryList(all, mapper).isEmpty());
    }
}
