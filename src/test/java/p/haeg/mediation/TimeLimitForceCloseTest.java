package p.haeg.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The time limit of a watched interstitial and its high-CPM exemption, from the block list config
 * to the force-close event.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitForceCloseTest {

    private Activity adActivity;

    @Before
    public void setUp() {
        // A 1 second limit with no minimum, and a high-CPM limit of 2.0, for every network.
        AdSdkManager.getBlockListConfig().applyData("{\"sdk_settings\":{\"ff\":{\"fc\":{\"e\":true,\"mt\":0},"
                + "\"hcpmi\":{\"e\":true}}},\"sdk_config\":{\"tli\":{\"e\":true,\"tl\":[{\"t\":1}]},"
                + "\"hcpmi\":{\"e\":true,\"cpm_v\":2.0}}}");
        AdQualitySdkManager.INSTANCE.resetCaches();
        adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ForegroundActivityManager.INSTANCE.onActivityResumed(adActivity);
    }

    /** An interstitial with the given revenue, displayed in the ad activity. */
    private static final class DisplayedAd {
        final EventBus bus = new EventBus(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()));
        final CountDownLatch forceClosed = new CountDownLatch(1);
        final CountDownLatch highCpmIncident = new CountDownLatch(1);

        DisplayedAd(Activity adActivity, double revenue) throws Exception {
            InterstitialAdapter ad = new InterstitialAdapter(bus, CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()),
                    AdSdk.ADMOB, AdSdk.ADMOB, Collections.singletonList(adActivity.getClass().getName()), null);
            assertNotNull(ad.create(() -> Unit.INSTANCE));
            bus.subscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, activity -> {
                forceClosed.countDown();
                return Unit.INSTANCE;
            });
            bus.subscribe(AdEvent.ON_HIGH_CPM_INCIDENT, info -> {
                highCpmIncident.countDown();
                return Unit.INSTANCE;
            });
            bus.publish(AdEvent.ON_REVENUE_EXTRACTED, new JSONObject().put("revenue", revenue).put("precision", "exact"));
            ad.onAdDisplayActivity(adActivity);
        }
    }

    @Test
    public void pastItsLimitAnAdIsForceClosedUnlessItsRevenueReachesTheHighCpmLimit() throws Exception {
        DisplayedAd lowRevenue = new DisplayedAd(adActivity, 1.0);
        DisplayedAd atTheLimit = new DisplayedAd(adActivity, 2.0);
        DisplayedAd aboveTheLimit = new DisplayedAd(adActivity, 2.5);

        assertFalse(lowRevenue.forceClosed.await(500, TimeUnit.MILLISECONDS));

        assertTrue(lowRevenue.forceClosed.await(3, TimeUnit.SECONDS));
        assertTrue(atTheLimit.highCpmIncident.await(3, TimeUnit.SECONDS));
        assertTrue(aboveTheLimit.highCpmIncident.await(3, TimeUnit.SECONDS));
        assertFalse(atTheLimit.forceClosed.await(0, TimeUnit.MILLISECONDS));
        assertFalse(aboveTheLimit.forceClosed.await(0, TimeUnit.MILLISECONDS));
        assertFalse(lowRevenue.highCpmIncident.await(0, TimeUnit.MILLISECONDS));
    }
}
