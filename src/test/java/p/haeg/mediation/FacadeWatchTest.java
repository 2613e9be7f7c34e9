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

    @Test
    public void inMobiBlocked() throws Exception {
        // The InMobi SDK as it holds a loaded interstitial, with the app's listener set on it.
        com.inmobi.ads.InMobiInterstitial ad = new com.inmobi.ads.InMobiInterstitial();
        ad.setAdMarkup("<html><body><a href=\"https://blocked-ads.example/landing\">"
                + "<img src=\"https://blocked-ads.example/landing/banner.png\"></a></body></html>");
        AtomicBoolean appHeardLoaded = new AtomicBoolean();
        AtomicBoolean appHeardDisplayed = new AtomicBoolean();
        com.inmobi.ads.listeners.InterstitialAdEventListener appListener = new com.inmobi.ads.listeners.InterstitialAdEventListener() {
            @Override public void onAdLoadSucceeded(com.inmobi.ads.InMobiInterstitial i, com.inmobi.ads.AdMetaInfo info) { appHeardLoaded.set(true); }
            @Override public void onAdDisplayed(com.inmobi.ads.InMobiInterstitial i, com.inmobi.ads.AdMetaInfo info) { appHeardDisplayed.set(true); }
        };
        ad.setListener(appListener);
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = new AHListener() {
            @Override
            public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                blocked.set(blockReasons);
            }
        };
        com.inmobi.ads.listeners.InterstitialAdEventListener wrapped = MibeFen.addInterstitial(AdSdk.INMOBI, ad, appListener, ahListener);
        assertNotNull(wrapped);
        ad.setListener(wrapped);

        com.inmobi.ads.AdMetaInfo info = new com.inmobi.ads.AdMetaInfo();
        info.setCreativeID("cr-inmobi-1");
        wrapped.onAdLoadSucceeded(ad, info);
        SdkRun.idleUntil(() -> false, 1_000);
        wrapped.onAdDisplayed(ad, info);
        SdkRun.idleUntil(() -> blocked.get() != null, 15_000);

        assertTrue(appHeardLoaded.get());
        assertTrue(appHeardDisplayed.get());
        assertNotNull("the AHListener heard no onAdBlocked", blocked.get());
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialResult(ad).getAdState());
    }

    // ---- Fyber, PubMatic OpenWrap ----

    @Test
    public void fyberWatchedThenUnwatched() throws Exception {
        // FairBid's interstitial API is static: the app's handle holds its placement only, so no
        // creative is reachable from it and no verdict is asserted; the watch passes every call on.
        com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd ad = new com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd("fyber-placement");
        AtomicBoolean appHeardAvailable = new AtomicBoolean();
        AtomicBoolean appHeardShow = new AtomicBoolean();
        com.fyber.fairbid.ads.interstitial.InterstitialListener appListener = new com.fyber.fairbid.ads.interstitial.InterstitialListener() {
            @Override public void onAvailable(String placementId) { appHeardAvailable.set(true); }
            @Override public void onUnavailable(String placementId) { }
            @Override public void onRequestStart(String placementId, String requestId) { }
            @Override public void onShow(String placementId, com.fyber.fairbid.ads.ImpressionData data) { appHeardShow.set(true); }
            @Override public void onShowFailure(String placementId, com.fyber.fairbid.ads.ImpressionData data) { }
            @Override public void onClick(String placementId) { }
            @Override public void onHide(String placementId) { }
        };
        com.fyber.fairbid.ads.interstitial.InterstitialListener wrapped = MibeFen.addInterstitial(AdSdk.FYBER, ad, appListener, null);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);

        wrapped.onAvailable("fyber-placement");
        SdkRun.idleUntil(() -> false, 1_000);
        wrapped.onShow("fyber-placement", new com.fyber.fairbid.ads.ImpressionData() { });
        SdkRun.idleUntil(() -> false, 2_000);

        assertTrue(appHeardAvailable.get());
        assertTrue(appHeardShow.get());
        MibeFen.removeInterstitial(ad);
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdState());
    }
}
