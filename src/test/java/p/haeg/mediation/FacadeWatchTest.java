/*
 * Exercises MibeFen.addInterstitial for several mediators. Each test builds the mediator's
 * interstitial and hands the facade the app's listener plus an AHListener that records block
 * reasons. The facade returns a wrapping listener, or, for Mintegral, installs one on the handler.
 * The test calls that listener as the mediator's SDK would, load before show, then waits in
 * assertBlocked for onAdBlocked and a BLOCKED getInterstitialResult. It also checks that the app's
 * own listener still heard each call. Some tests then call removeInterstitial and expect an
 * UNKNOWN state, with later calls no longer reaching the app's listener. startSdk and stopBackend
 * bracket every test with a backend loaded from SdkRun.DATA.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;


import android.os.Bundle;

import com.applovin.impl.mediation.ads.MaxAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.sdk.engine.mediators.levelplay.interstitial.IronsourceInterstitialAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

    /**
     * Differs from DirectMediationVerdictTest's unit id and is used only for the AdMob ad that MAX
     * serves.
     */
    private static final String ADMOB_UNIT = "ca-app-pub-0000000000000000/1111111111";

    /**
     * Only started and stopped: no test here reads the requests it received. Verdicts are observed
     * through the AHListener and getInterstitialResult.
     */
    private BackendStandIn backend;

    @Before
    public void startSdk() throws Exception {
        backend = SdkRun.start(SdkRun.DATA);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The app's AHListener: keeps the block reasons it hears. */
    private static AHListener blockedListener(AtomicReference<Set<AdBlockReason>> blocked) {
        // Only onAdBlocked is overridden; the test listens to no other AHListener callback.
        return new AHListener() {
            @Override
            public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                // Keeps only the latest set, so a second onAdBlocked would replace the first.
                blocked.set(blockReasons);
            }
        };
    }

    /** The verdict heard: the AHListener hears onAdBlocked and getInterstitialResult is BLOCKED. */
    private static void assertBlocked(AtomicReference<Set<AdBlockReason>> blocked, Object ad) throws InterruptedException {
        // Returns once onAdBlocked has been heard, or after 15 s. The assertions then fail with a
        // message if it never came, and also require the facade's stored state to be BLOCKED.
        SdkRun.idleUntil(() -> blocked.get() != null, 15_000);
        assertNotNull("the AHListener heard no onAdBlocked", blocked.get());
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialResult(ad).getAdState());
    }

    // ---- ironSource and LevelPlay ----

    @Test
    public void ironSourceBlockedThenUnwatched() throws Exception {
        // Built with the blocked landing URL. Its loadAndShow drives the wrapped listener, and its
        // adInfo is reused below for the call after removal.
        SdkRun.IronSourcePlay ironSource = new SdkRun.IronSourcePlay("https://blocked-ads.example/landing");

        // The app hands its interstitial and listener over and installs the returned one.
        IronsourceInterstitialAd ad = new IronsourceInterstitialAd("DefaultInterstitial");
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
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
        // The facade returns a listener of the same interface that wraps the app's. It must be a
        // new object, not appListener itself.
        LevelPlayInterstitialListener wrapped = MibeFen.addInterstitial(AdSdk.IRONSOURCE, ad, appListener,
                blockedListener(blocked));
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);
        // ironSource is given the wrapped listener rather than appListener, so every call it makes
        // passes through the watch first.
        IronSource.setLevelPlayInterstitialListener(wrapped);

        ironSource.loadAndShow(wrapped);
        assertBlocked(blocked, ad);

        // The block does not keep ready and opened from the app: the wrapper passed both calls on.
        assertTrue(appHeardReady.get());
        assertTrue(appHeardOpened.get());

        // Once removed, the ad is no longer tracked and its listener passes nothing on.
        MibeFen.removeInterstitial(ad);
        // After removal the ad reads as UNKNOWN, the same as an ad never added.
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdState());
        // A close sent to the old wrapping listener after removal must not reach the app's
        // onAdClosed.
        wrapped.onAdClosed(ironSource.adInfo);
        assertFalse(appHeardClosed.get());
    }

    @Test
    public void levelPlayBlocked() throws Exception {
        // Only the construction with the blocked URL is needed; nothing else of this instance is
        // used.
        new SdkRun.IronSourcePlay("https://blocked-ads.example/landing");
        LevelPlayInterstitialAd ad = new LevelPlayInterstitialAd("levelplay-unit-1");
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        // A synchronized list records calls made from any thread and keeps their order for the
        // final comparison.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        LevelPlayInterstitialAdListener appListener = new LevelPlayInterstitialAdListener() {
            @Override public void onAdLoaded(LevelPlayAdInfo adInfo) { heard.add("loaded"); }
            @Override public void onAdLoadFailed(LevelPlayAdError error) { heard.add("loadFailed"); }
            @Override public void onAdDisplayed(LevelPlayAdInfo adInfo) { heard.add("displayed"); }
            @Override public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) { heard.add("displayFailed"); }
            @Override public void onAdClicked(LevelPlayAdInfo adInfo) { heard.add("clicked"); }
            @Override public void onAdClosed(LevelPlayAdInfo adInfo) { heard.add("closed"); }
            @Override public void onAdInfoChanged(LevelPlayAdInfo adInfo) { heard.add("infoChanged"); }
        };
        LevelPlayInterstitialAdListener wrapped = MibeFen.addInterstitial(AdSdk.LEVELPLAY, ad, appListener,
                blockedListener(blocked));
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);
        // The ad holds the wrapping listener, so the calls below go through ad.getListener() as
        // LevelPlay would make them.
        ad.setListener(wrapped);

        // Loaded with AdMob as the winner, shown a moment later, clicked and closed, as LevelPlay
        // calls the installed listener.
        LevelPlayAdInfo adInfo = new LevelPlayAdInfo();
        adInfo.setAdId("ad-1");
        adInfo.setAdNetwork("AdMob");
        adInfo.setInstanceId("instance-1");
        adInfo.setInstanceName("AdMob");
        ad.getListener().onAdLoaded(adInfo);
        // One second passes between load and display.
        SdkRun.idleUntil(() -> false, 1_000);
        ad.getListener().onAdDisplayed(adInfo);
        // Waits for both the block and the app's "displayed" entry, so the order check below sees
        // the display.
        SdkRun.idleUntil(() -> blocked.get() != null && heard.contains("displayed"), 15_000);
        assertNotNull("the AHListener heard no onAdBlocked", blocked.get());
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialResult(ad).getAdState());
        ad.getListener().onAdClicked(adInfo);
        ad.getListener().onAdClosed(adInfo);
        // Exactly these four entries, in this order: each call reached the app once, and the
        // wrapper added no callback the test did not make.
        assertEquals(Arrays.asList("loaded", "displayed", "clicked", "closed"), heard);
    }


    // ---- MAX ----

    @Test
    public void maxServedByAdMobBlocked() throws Exception {
        // The AdMob ad carries the blocked HTML; the watch can reach it only through the MaxAdImpl
        // built below.
        InterstitialAd admobAd = new InterstitialAd();
        admobAd.setAdResponse(new JSONObject()
                .put("ad_unit_id", ADMOB_UNIT)
                .put("creative_id", "cr-facade-max")
                .put("html", "<html><body><a href=\"https://blocked-ads.example/landing\">"
                        + "<img src=\"https://blocked-ads.example/landing/banner.png\"></a></body></html>"));
        // The MAX SDK's loaded ad, served by AdMob through MAX's Google adapter.
        MaxAdImpl maxAd = new MaxAdImpl("max-interstitial-unit", "Google AdMob", ADMOB_UNIT, admobAd);
        // The same creative id as the AdMob response above.
        maxAd.setCreativeId("cr-facade-max");
        MaxMediatedNetworkInfo network = new MaxMediatedNetworkInfo() {
            @Override public String getName() { return "Google AdMob"; }
            @Override public String getAdapterClassName() { return "com.applovin.mediation.adapters.GoogleMediationAdapter"; }
        };
        // A one-entry waterfall in the AD_LOADED state whose network is named "Google AdMob" with
        // the Google adapter class, matching the network name on maxAd.
        maxAd.setWaterfall(() -> Collections.singletonList(new MaxNetworkResponseInfo() {
            @Override public AdLoadState getAdLoadState() { return AdLoadState.AD_LOADED; }
            @Override public MaxMediatedNetworkInfo getMediatedNetwork() { return network; }
            @Override public Bundle getCredentials() { return null; }
        }));

        // The facade is given the MaxInterstitialAd; the loaded MaxAd travels only through the
        // listener calls.
        MaxInterstitialAd ad = new MaxInterstitialAd("max-interstitial-unit");
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = blockedListener(blocked);
        AtomicBoolean appHeardLoaded = new AtomicBoolean();
        AtomicBoolean appHeardDisplayed = new AtomicBoolean();
        MaxAdListener appListener = new MaxAdListener() {
            @Override public void onAdLoaded(MaxAd a) { appHeardLoaded.set(true); }
            @Override public void onAdLoadFailed(String adUnitId, MaxError error) { }
            @Override public void onAdDisplayed(MaxAd a) { appHeardDisplayed.set(true); }
            @Override public void onAdDisplayFailed(MaxAd a, MaxError error) { }
            @Override public void onAdHidden(MaxAd a) { }
            @Override public void onAdClicked(MaxAd a) { }
        };
        MaxAdListener wrapped = MibeFen.addInterstitial(AdSdk.MAX, ad, appListener, ahListener);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);

        // Load, then show, as the MAX SDK calls the installed listener.
        wrapped.onAdLoaded(maxAd);
        SdkRun.idleUntil(appHeardLoaded::get, 5_000);
        wrapped.onAdDisplayed(maxAd);
        assertBlocked(blocked, ad);

        assertTrue(appHeardLoaded.get());
        // The app heard both the load and the display although the ad was blocked.
        assertTrue(appHeardDisplayed.get());
    }

    // ---- Mintegral ----

    @Test
    public void mintegralBlocked() throws Exception {
        // The Mintegral handler as it holds the campaign it loaded, with the app's listener set.
        CampaignEx campaign = new CampaignEx();
        campaign.setId("campaign-1");
        // The same creative id and markup shape as DirectMediationVerdictTest's Mintegral ad.
        campaign.setCreativeId(424242L);
        campaign.setAdHtml("<html><body><a href=\"https://blocked-ads.example/landing\">"
                + "<img src=\"https://blocked-ads.example/landing/banner.png\"></a></body></html>");
        MBInterstitialVideoHandler ad = new MBInterstitialVideoHandler();
        ad.setCampaign(campaign);
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        InterstitialVideoListener appListener = new InterstitialVideoListener() {
            @Override public void onLoadSuccess(MBridgeIds ids) { heard.add("loadSuccess"); }
            @Override public void onVideoLoadSuccess(MBridgeIds ids) { heard.add("videoLoadSuccess"); }
            @Override public void onVideoLoadFail(MBridgeIds ids, String message) { heard.add("videoLoadFail"); }
            @Override public void onAdShow(MBridgeIds ids) { heard.add("adShow"); }
            @Override public void onShowFail(MBridgeIds ids, String message) { heard.add("showFail"); }
            @Override public void onVideoAdClicked(MBridgeIds ids) { heard.add("clicked"); }
            @Override public void onVideoComplete(MBridgeIds ids) { heard.add("videoComplete"); }
            @Override public void onEndcardShow(MBridgeIds ids) { heard.add("endcardShow"); }
            @Override public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) { heard.add("adClose"); }
            @Override public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo) { heard.add("closeWithReward"); }
        };
        // The app's listener is on the handler before addInterstitial, so the facade finds it
        // there to wrap.
        ad.setInterstitialVideoListener(appListener);

        // The watcher puts its own listener in place of the app's on the handler.
        MibeFen.addInterstitial(AdSdk.MINTEGRAL, ad, appListener, blockedListener(blocked));
        InterstitialVideoListener installed = ad.getInterstitialVideoListener();
        assertNotSame(appListener, installed);

        MBridgeIds ids = new MBridgeIds();
        // Load, video load, then show; the block is awaited only after the show.
        installed.onLoadSuccess(ids);
        installed.onVideoLoadSuccess(ids);
        installed.onAdShow(ids);
        assertBlocked(blocked, ad);
        // The remaining callbacks are sent after the block, to check they still reach the app.
        installed.onVideoAdClicked(ids);
        installed.onVideoComplete(ids);
        installed.onEndcardShow(ids);
        installed.onAdClose(ids, new RewardInfo());
        installed.onAdCloseWithIVReward(ids, new RewardInfo());
        // Every call the test made reached the app exactly once and in order. videoLoadFail and
        // showFail were never called and must not appear.
        assertEquals(Arrays.asList("loadSuccess", "videoLoadSuccess", "adShow", "clicked", "videoComplete",
                "endcardShow", "adClose", "closeWithReward"), heard);
    }

    // ---- Pangle, Yandex ----

    private static final String BLOCKED_HTML = "<html><body><a href=\"https://blocked-ads.example/landing\">"
            + "<img src=\"https://blocked-ads.example/landing/banner.png\"></a></body></html>";

    @Test
    public void pangleBlocked() throws Exception {
        // The Pangle SDK's interstitial as it holds the served creative.
        com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd ad =
                new com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd();
        // The placement id reaches the ad as tag_id in its media extra info.
        ad.setMediaExtraInfo(java.util.Collections.singletonMap("tag_id", "pangle-placement"));
        ad.setMaterialMeta(new JSONObject().put("creative_id", "cr-facade-pangle").put("html", BLOCKED_HTML));
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = blockedListener(blocked);
        AtomicBoolean appHeardError = new AtomicBoolean();
        AtomicBoolean appHeardLoaded = new AtomicBoolean();
        com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener appListener =
                new com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener() {
            @Override public void onAdLoaded(com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd loaded) {
                appHeardLoaded.set(true);
            }
            @Override public void onError(int code, String message) { appHeardError.set(true); }
        };
        com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener wrapped =
                MibeFen.addInterstitial(AdSdk.PANGLE, ad, appListener, ahListener);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);

        // A failed load, then a load and show, as the Pangle SDK calls the listeners.
        wrapped.onError(20001, "no fill");
        // The loaded ad passed on is the same object that was handed to addInterstitial.
        wrapped.onAdLoaded(ad);
        SdkRun.idleUntil(appHeardLoaded::get, 5_000);
        // The test sets no interaction listener itself; the show goes to whatever
        // getAdInteractionListener returns after the load.
        ad.getAdInteractionListener().onAdShowed();
        assertBlocked(blocked, ad);

        // The app heard both the earlier error and the load.
        assertTrue(appHeardError.get());
        assertTrue(appHeardLoaded.get());
    }

    @Test
    public void yandexBlocked() throws Exception {
        // The Yandex SDK's interstitial as it holds the served ad's response.
        com.yandex.mobile.ads.interstitial.InterstitialAd ad =
                new com.yandex.mobile.ads.interstitial.InterstitialAd();
        // The unit id is carried on an AdInfo set on the ad, not on the ad itself.
        com.yandex.mobile.ads.common.AdInfo info = new com.yandex.mobile.ads.common.AdInfo();
        info.setAdUnitId("R-M-000000-1");
        ad.setInfo(info);
        ad.setAdResponse(new JSONObject().put("native", new JSONObject().put("ads", new org.json.JSONArray()
                .put(new JSONObject().put("id", "cr-facade-yandex")
                        .put("icon", new JSONObject().put("domain", "https://blocked-ads.example/landing"))))).toString());
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = blockedListener(blocked);
        AtomicBoolean appHeardFailed = new AtomicBoolean();
        AtomicBoolean appHeardLoaded = new AtomicBoolean();
        com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener appListener =
                new com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener() {
            @Override public void onAdLoaded(com.yandex.mobile.ads.interstitial.InterstitialAd loaded) {
                appHeardLoaded.set(true);
            }
            @Override public void onAdFailedToLoad(com.yandex.mobile.ads.common.AdRequestError error) {
                appHeardFailed.set(true);
            }
        };
        com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener wrapped =
                MibeFen.addInterstitial(AdSdk.YANDEX, ad, appListener, ahListener);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);

        // A failed load, then a load and show, as the Yandex SDK calls the listeners.
        wrapped.onAdFailedToLoad(new com.yandex.mobile.ads.common.AdRequestError());
        wrapped.onAdLoaded(ad);
        SdkRun.idleUntil(appHeardLoaded::get, 5_000);
        // The show goes through the ad's event listener, which the test never sets itself.
        ad.getAdEventListener().onAdShown();
        assertBlocked(blocked, ad);

        assertTrue(appHeardFailed.get());
        assertTrue(appHeardLoaded.get());
    }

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
        // The app's listener is set on the ad first and is replaced by the wrapping listener once
        // addInterstitial returns it, as an app would do.
        ad.setListener(appListener);
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = blockedListener(blocked);
        com.inmobi.ads.listeners.InterstitialAdEventListener wrapped = MibeFen.addInterstitial(AdSdk.INMOBI, ad, appListener, ahListener);
        assertNotNull(wrapped);
        ad.setListener(wrapped);

        com.inmobi.ads.AdMetaInfo info = new com.inmobi.ads.AdMetaInfo();
        // The creative id comes with the load's meta info, not with the ad object.
        info.setCreativeID("cr-inmobi-1");
        wrapped.onAdLoadSucceeded(ad, info);
        // One second passes between load and display.
        SdkRun.idleUntil(() -> false, 1_000);
        wrapped.onAdDisplayed(ad, info);
        assertBlocked(blocked, ad);

        assertTrue(appHeardLoaded.get());
        assertTrue(appHeardDisplayed.get());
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
        // No AHListener is given, since no verdict is expected for this ad.
        com.fyber.fairbid.ads.interstitial.InterstitialListener wrapped = MibeFen.addInterstitial(AdSdk.FYBER, ad, appListener, null);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);

        wrapped.onAvailable("fyber-placement");
        SdkRun.idleUntil(() -> false, 1_000);
        // An empty anonymous ImpressionData, since the test supplies no impression details.
        wrapped.onShow("fyber-placement", new com.fyber.fairbid.ads.ImpressionData() { });
        // Two seconds after the show before checking and removing, so whatever the watch does on
        // the show can run.
        SdkRun.idleUntil(() -> false, 2_000);

        assertTrue(appHeardAvailable.get());
        assertTrue(appHeardShow.get());
        // Removal leaves the ad UNKNOWN, as it does for ads whose creative was reachable.
        MibeFen.removeInterstitial(ad);
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdState());
    }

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
        AHListener ahListener = blockedListener(blocked);
        AtomicBoolean appHeardReceived = new AtomicBoolean();
        AtomicBoolean appHeardOpened = new AtomicBoolean();
        AtomicBoolean appHeardClosed = new AtomicBoolean();
        // var holds the anonymous listener type.
        var appListener = new com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener() {
            @Override public void onAdReceived(com.pubmatic.sdk.openwrap.interstitial.POBInterstitial a) { appHeardReceived.set(true); }
            @Override public void onAdOpened(com.pubmatic.sdk.openwrap.interstitial.POBInterstitial a) { appHeardOpened.set(true); }
            @Override public void onAdClosed(com.pubmatic.sdk.openwrap.interstitial.POBInterstitial a) { appHeardClosed.set(true); }
        };
        com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener wrapped =
                MibeFen.addInterstitial(AdSdk.OPEN_WRAP_DFP, ad, appListener, ahListener);
        assertNotNull(wrapped);
        assertNotSame(appListener, wrapped);

        // Received, then opened one second later, through the wrapping listener.
        receiveAndOpen(wrapped, ad);
        assertBlocked(blocked, ad);

        assertTrue(appHeardReceived.get());
        assertTrue(appHeardOpened.get());

        MibeFen.removeInterstitial(ad);
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdState());
        // After removal, a close must not reach the app's onAdClosed.
        wrapped.onAdClosed(ad);
        assertFalse(appHeardClosed.get());
    }

    @Test
    public void openWrapCleanVerified() throws Exception {
        var ad = DirectMediationVerdictTest.openWrapInterstitial(DirectMediationVerdictTest.CLEAN_URL);
        // An empty listener and a null AHListener: only the stored state can show the verdict.
        com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener wrapped = MibeFen.addInterstitial(
                AdSdk.OPEN_WRAP_DFP, ad, new com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener() { }, null);

        receiveAndOpen(wrapped, ad);
        // Waits for VERIFIED specifically. Any other state keeps the wait going for the full 15 s,
        // and the assertion then fails.
        SdkRun.idleUntil(() -> MibeFen.getInterstitialResult(ad).getAdState() == AdStateResult.VERIFIED, 15_000);
        assertEquals(AdStateResult.VERIFIED, MibeFen.getInterstitialResult(ad).getAdState());
    }
}
