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

import java.util.Collections;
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

    @Test
    public void maxServedByAdMobBlocked() throws Exception {
        InterstitialAd admobAd = new InterstitialAd();
        admobAd.setAdResponse(new JSONObject()
                .put("ad_unit_id", ADMOB_UNIT)
                .put("creative_id", "cr-facade-max")
                .put("html", "<html><body><a href=\"https://blocked-ads.example/landing\">"
                        + "<img src=\"https://blocked-ads.example/landing/banner.png\"></a></body></html>"));
        // The MAX SDK's loaded ad, served by AdMob through MAX's Google adapter.
        MaxAdImpl maxAd = new MaxAdImpl("max-interstitial-unit", "Google AdMob", ADMOB_UNIT, admobAd);
        maxAd.setCreativeId("cr-facade-max");
        MaxMediatedNetworkInfo network = new MaxMediatedNetworkInfo() {
            @Override public String getName() { return "Google AdMob"; }
            @Override public String getAdapterClassName() { return "com.applovin.mediation.adapters.GoogleMediationAdapter"; }
        };
        maxAd.setWaterfall(() -> Collections.singletonList(new MaxNetworkResponseInfo() {
            @Override public AdLoadState getAdLoadState() { return AdLoadState.AD_LOADED; }
            @Override public MaxMediatedNetworkInfo getMediatedNetwork() { return network; }
            @Override public Bundle getCredentials() { return null; }
        }));

        MaxInterstitialAd ad = new MaxInterstitialAd("max-interstitial-unit");
        AtomicReference<Set<AdBlockReason>> blocked = new AtomicReference<>();
        AHListener ahListener = new AHListener() {
            @Override
            public void onAdBlocked(AdIncidentInfo incidentInfo, Set<AdBlockReason> blockReasons) {
                blocked.set(blockReasons);
            }
        };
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
        SdkRun.idleUntil(() -> blocked.get() != null, 15_000);

        assertTrue(appHeardLoaded.get());
        assertTrue(appHeardDisplayed.get());
        assertNotNull("the AHListener heard no onAdBlocked", blocked.get());
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialResult(ad).getAdState());
    }

    // ---- Mintegral ----

    // ---- Pangle, Yandex ----

    // ---- InMobi ----

    // ---- Fyber, PubMatic OpenWrap ----
}
