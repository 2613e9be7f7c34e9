package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.adapters.admob.AdMobAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceObject;
import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.sdk.engine.mediators.levelplay.interstitial.IronsourceInterstitialAd;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendStandIn;

/**
 * The facade: each mediator's interstitial handed to MibeFen.addInterstitial is watched through
 * the returned listener, driven as that mediator's SDK calls it; a creative that links to a
 * blocked domain is BLOCKED and the app's AHListener hears it; removeInterstitial stops the watch.
 */
@RunWith(MibeFenStartTest.FreshSandboxRunner.class)
public class FacadeWatchTest {

    private static final String ADMOB_UNIT = "ca-app-pub-0000000000000000/1111111111";

    private BackendStandIn backend;

    @Before
    public void startSdk() throws Exception {
        backend = SdkRun.start(SdkRun.DATA);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    // ---- ironSource and LevelPlay ----

    @Test
    public void ironSourceBlockedThenUnwatched() throws Exception {
        // The ironSource SDK as it holds a loaded AdMob interstitial that won the auction.
        InterstitialAd admobAd = new InterstitialAd();
        admobAd.setAdResponse(new JSONObject()
                .put("ad_unit_id", ADMOB_UNIT)
                .put("creative_id", "cr-facade-1")
                .put("html", "<html><body><a href=\"https://blocked-ads.example/landing\">"
                        + "<img src=\"https://blocked-ads.example/landing/banner.png\"></a></body></html>"));
        AdMobAdapter admob = new AdMobAdapter();
        admob.getInterstitialAdapter().getAdUnitIdToAd().put(ADMOB_UNIT, admobAd);
        ImpressionData impression = new ImpressionData();
        impression.setAuctionId("auction-1");
        impression.setAdNetwork("AdMob");
        impression.setInstanceId("instance-1");
        impression.setPrecision("BID");
        impression.setRevenue(0.02);
        InterstitialSmash smash = new InterstitialSmash(admob);
        smash.setImpressionData(impression);
        IronSourceObject.getInstance().getInterstitialSmashes().add(smash);

        // The app hands its interstitial and listener over and installs the returned one.
        IronsourceInterstitialAd ad = new IronsourceInterstitialAd("DefaultInterstitial");
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = new AHListener() {
            @Override
            public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                blocked.set(blockReasons);
            }
        };
        AtomicBoolean appHeardReady = new AtomicBoolean();
        AtomicBoolean appHeardOpened = new AtomicBoolean();
        AtomicBoolean appHeardClosed = new AtomicBoolean();
        LevelPlayInterstitialListener appListener = new LevelPlayInterstitialListener() {
            @Override public void onAdReady(AdInfo adInfo) { appHeardReady.set(true); }
            @Override public void onAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) { }
            @Override public void onAdOpened(AdInfo adInfo) { appHeardOpened.set(true); }
            @Override public void onAdShowSucceeded(AdInfo adInfo) { }
            @Override public void onAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error, AdInfo adInfo) { }
            @Override public void onAdClicked(AdInfo adInfo) { }
            @Override public void onAdClosed(AdInfo adInfo) { appHeardClosed.set(true); }
        };
        LevelPlayInterstitialListener wrapped = MibeFen.addInterstitial(AdSdk.IRONSOURCE, ad, appListener, ahListener);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);
        IronSource.setLevelPlayInterstitialListener(wrapped);

        // Load, then show, as the ironSource SDK calls the installed listener.
        AdInfo adInfo = new AdInfo(impression);
        smash.setState(InterstitialSmash.SMASH_STATE.LOADED);
        wrapped.onAdReady(adInfo);
        SdkRun.idleUntil(() -> false, 1_000); // the app shows the ad a moment after it is ready
        smash.setState(InterstitialSmash.SMASH_STATE.SHOWING);
        wrapped.onAdOpened(adInfo);
        wrapped.onAdShowSucceeded(adInfo);
        SdkRun.idleUntil(() -> blocked.get() != null, 15_000);

        assertTrue(appHeardReady.get());
        assertTrue(appHeardOpened.get());
        assertNotNull("the AHListener heard no onAdBlocked", blocked.get());
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialResult(ad).getAdState());

        // Once removed, the ad is no longer tracked and its listener passes nothing on.
        MibeFen.removeInterstitial(ad);
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdState());
        wrapped.onAdClosed(adInfo);
        assertFalse(appHeardClosed.get());
    }

    // ---- MAX, AdColony ----

    // ---- Mintegral ----

    // ---- Pangle, Yandex ----

    // ---- InMobi ----

    // ---- Fyber, PubMatic OpenWrap ----

    /** The OpenWrap SDK's calls on the installed listener: the ad received, then opened. */
    private static void receiveAndOpen(com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener
                                               listener, com.pubmatic.sdk.openwrap.interstitial.POBInterstitial ad)
            throws InterruptedException {
        listener.onAdReceived(ad);
        SdkRun.idleUntil(() -> false, 1_000); // the app shows the ad a moment after it is received
        listener.onAdOpened(ad);
    }

    @Test
    public void openWrapBlockedThenUnwatched() throws Exception {
        // The OpenWrap SDK as it holds an interstitial whose own winning bid served the creative.
        var ad = DirectMediationVerdictTest.openWrapInterstitial(DirectMediationVerdictTest.BLOCKED_URL);
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = new AHListener() {
            @Override
            public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                blocked.set(blockReasons);
            }
        };
        AtomicBoolean appHeardReceived = new AtomicBoolean();
        AtomicBoolean appHeardOpened = new AtomicBoolean();
        AtomicBoolean appHeardClosed = new AtomicBoolean();
        var appListener = new com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener() {
            @Override public void onAdReceived(com.pubmatic.sdk.openwrap.interstitial.POBInterstitial a) { appHeardReceived.set(true); }
            @Override public void onAdOpened(com.pubmatic.sdk.openwrap.interstitial.POBInterstitial a) { appHeardOpened.set(true); }
            @Override public void onAdClosed(com.pubmatic.sdk.openwrap.interstitial.POBInterstitial a) { appHeardClosed.set(true); }
        };
        com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener wrapped =
                MibeFen.addInterstitial(AdSdk.OPEN_WRAP_DFP, ad, appListener, ahListener);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);

        receiveAndOpen(wrapped, ad);
        SdkRun.idleUntil(() -> blocked.get() != null, 15_000);

        assertTrue(appHeardReceived.get());
        assertTrue(appHeardOpened.get());
        assertNotNull("the AHListener heard no onAdBlocked", blocked.get());
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialResult(ad).getAdState());

        MibeFen.removeInterstitial(ad);
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdState());
        wrapped.onAdClosed(ad);
        assertFalse(appHeardClosed.get());
    }

    @Test
    public void openWrapCleanVerified() throws Exception {
        var ad = DirectMediationVerdictTest.openWrapInterstitial(DirectMediationVerdictTest.CLEAN_URL);
        com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener wrapped = MibeFen.addInterstitial(
                AdSdk.OPEN_WRAP_DFP, ad, new com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener() { }, null);

        receiveAndOpen(wrapped, ad);
        SdkRun.idleUntil(() -> MibeFen.getInterstitialResult(ad).getAdState() == AdStateResult.VERIFIED, 15_000);
        assertEquals(AdStateResult.VERIFIED, MibeFen.getInterstitialResult(ad).getAdState());
    }
}
