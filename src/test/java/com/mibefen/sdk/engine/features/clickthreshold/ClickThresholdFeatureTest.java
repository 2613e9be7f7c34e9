package com.mibefen.sdk.engine.features.clickthreshold;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import p.haeg.mediation.AdEvent;
import p.haeg.mediation.AdQualitySdkManager;
import p.haeg.mediation.AdSdkManager;
import p.haeg.mediation.EventBus;

/**
 * The click threshold of a full-screen ad, from the block list config to the force-close event.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickThresholdFeatureTest {

    private Activity adActivity;

    @Before
    public void setUp() {
        // 3 clicks and 1 second of display, for every network.
        AdSdkManager.getBlockListConfig().applyData("{\"sdk_settings\":{\"ff\":{\"cti\":{\"e\":true}}},"
                + "\"sdk_config\":{\"cti\":{\"e\":true,\"c\":[{\"noc\":3,\"mdt\":1}]}}}");
        AdQualitySdkManager.INSTANCE.getClickThreshold().reset();
        adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ForegroundActivityManager.INSTANCE.onActivityResumed(adActivity);
    }

    /** A watched ad, and a latch opened when it is about to be force-closed. */
    private static final class WatchedAd {
        final EventBus bus = new EventBus(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()));
        final CountDownLatch forceClosed = new CountDownLatch(1);
        final ClickThresholdFeature feature;

        WatchedAd(Activity adActivity) {
            feature = new ClickThresholdFeature(bus, CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()),
                    AdSdk.ADMOB, AdSdk.ADMOB, AdFormat.INTERSTITIAL,
                    Collections.singletonList(adActivity.getClass().getName()), null);
            bus.subscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, activity -> {
                forceClosed.countDown();
                return Unit.INSTANCE;
            });
            assertTrue(feature.create(() -> Unit.INSTANCE) != null);
            feature.onAdDisplayed(null);
        }

        boolean forceClosedWithin(long millis) throws InterruptedException {
            return forceClosed.await(millis, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void forceClosesOnlyOnceBothClicksAndDisplaySecondsReachTheThreshold() throws Exception {
        WatchedAd enoughClicksTooEarly = new WatchedAd(adActivity);
        WatchedAd clickedOnceEarly = new WatchedAd(adActivity);

        for (int i = 0; i < 3; i++) {
            enoughClicksTooEarly.feature.onAdClicked(null);
        }
        clickedOnceEarly.feature.onAdClicked(null);
        assertFalse(enoughClicksTooEarly.forceClosedWithin(300));
        assertFalse(clickedOnceEarly.forceClosedWithin(0));

        Thread.sleep(1000);
        // Past the display time, two clicks are still one short.
        clickedOnceEarly.feature.onAdClicked(null);
        assertFalse(clickedOnceEarly.forceClosedWithin(300));
        clickedOnceEarly.feature.onAdClicked(null);
        assertTrue(clickedOnceEarly.forceClosedWithin(2000));

        // The early clicks count, so the first click past the display time closes the ad.
        enoughClicksTooEarly.feature.onAdClicked(null);
        assertTrue(enoughClicksTooEarly.forceClosedWithin(2000));
    }
}
