package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendStandIn;
import backend.Received;

/**
 * Direct mediation against the backend stand-in: each network's ad, as that network's SDK holds
 * it, handed to MibeFen.useAsDirectMediation() and shown. A creative that links to a domain of the
 * block list is blocked and reported; a clean one is verified; one that links to a click domain of
 * the block list is reported.
 */
@RunWith(MibeFenStartTest.FreshSandboxRunner.class)
public class DirectMediationVerdictTest {

    static final String BLOCKED_URL = "https://blocked-ads.example/landing";
    static final String CLEAN_URL = "https://clean-ads.example/landing";
    static final String REPORTED_URL = "https://reported-clicks.example/landing";

    private BackendStandIn backend;

    @Before
    public void startSdk() throws Exception {
        backend = SdkRun.start(SdkRun.DATA);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static String creativeId(String landingUrl) {
        return "cr-" + Integer.toHexString(landingUrl.hashCode());
    }

    /** An HTML creative whose link and image go to the landing URL. */
    static String html(String landingUrl) {
        return "<html><body><a href=\"" + landingUrl + "\"><img src=\"" + landingUrl
                + "/banner.png\"></a></body></html>";
    }

    /** Hands the ad over as a mediation would and shows it; returns the verdict the listener heard. */
    static AdAnalysisResult analyzeAndShow(Object ad, AdFormat format, AdSdk network, String networkUnitId)
            throws Exception {
        AdQualityAdapterManager mediation = MibeFen.useAsDirectMediation();
        assertNotNull(mediation);
        AtomicReference<AdAnalysisResult> verdict = new AtomicReference<>();
        mediation.analyzeAd(new AdAnalysisParameters(ad, format, network, "mediation-unit", networkUnitId),
                (result, info) -> {
                    if (result == AdAnalysisResult.VERIFIED || result == AdAnalysisResult.REPORTED
                            || result == AdAnalysisResult.BLOCKED) {
                        verdict.set(result);
                    }
                });
        mediation.onAdDisplayed(ad, format);
        SdkRun.idleUntil(() -> verdict.get() != null, 10_000);
        return verdict.get();
    }

    /** The ad is BLOCKED for the listener and getAdState, and the backend receives its block report. */
    private void assertBlockedAndReported(Object ad, AdFormat format, AdSdk network, String networkUnitId,
                                          String creativeId) throws Exception {
        assertEquals(AdAnalysisResult.BLOCKED, analyzeAndShow(ad, format, network, networkUnitId));
        assertEquals(AdStateResult.BLOCKED, MibeFen.useAsDirectMediation().getAdState(format, ad));
        Received report = SdkRun.awaitBlockReport(backend, 10_000);
        assertNotNull("the backend received no report of the blocked ad", report);
        if (creativeId != null) {
            assertEquals(creativeId, report.field("bcid"));
        }
        assertEquals("stand-in-1", report.field("blVer"));
    }

    // ---- AdMob and the Google networks ----

    /** An AdMob interstitial as the SDK would hold it once served the given creative. */
    private static InterstitialAd admobInterstitial(String landingUrl) throws Exception {
        InterstitialAd ad = new InterstitialAd();
        ad.setAdResponse(new JSONObject()
                .put("ad_unit_id", "ca-app-pub-0000000000000000/0000000000")
                .put("creative_id", creativeId(landingUrl))
                .put("html", html(landingUrl)));
        return ad;
    }

    @Test
    public void admobInterstitialBlocked() throws Exception {
        assertBlockedAndReported(admobInterstitial(BLOCKED_URL), AdFormat.INTERSTITIAL, AdSdk.ADMOB,
                "ca-app-pub-0000000000000000/0000000000", creativeId(BLOCKED_URL));
    }

    @Test
    public void cleanCreativeIsVerified() throws Exception {
        InterstitialAd ad = admobInterstitial(CLEAN_URL);

        assertEquals(AdAnalysisResult.VERIFIED, analyzeAndShow(ad, AdFormat.INTERSTITIAL, AdSdk.ADMOB,
                "ca-app-pub-0000000000000000/0000000000"));
        assertEquals(AdStateResult.VERIFIED,
                MibeFen.useAsDirectMediation().getAdState(AdFormat.INTERSTITIAL, ad));
    }

    /** A Java caller's null ad is an invalid ad object for analyzeAd, and is not watched by the facade. */
    @Test
    public void nullAdIsInvalid() throws Exception {
        AtomicReference<AdAnalysisResult> result = new AtomicReference<>();
        MibeFen.useAsDirectMediation().analyzeAd(new AdAnalysisParameters(null, AdFormat.INTERSTITIAL,
                AdSdk.ADMOB, "mediation-unit", null), (r, info) -> result.set(r));
        assertEquals(AdAnalysisResult.INVALID_AD_OBJECT, result.get());
        assertNull(MibeFen.addInterstitial(AdSdk.IRONSOURCE, null, new Object(), null));
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(null).getAdState());
    }

    // ---- AppLovin, AdColony ----

    // ---- ironSource, Unity, Moloco, Mintegral ----

    // ---- Pangle, Bigo, Yandex, myTarget ----

    // ---- Meta Audience Network, Fyber, Chartboost, Vungle, InMobi ----

    /** A VAST creative whose click-through goes to the landing URL. */
    private static String vast(String landingUrl) {
        return "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><VideoClicks><ClickThrough><![CDATA["
                + landingUrl + "]]></ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    @Test
    public void facebookInterstitialBlocked() throws Exception {
        com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd("fb-placement");
        ad.setAdResponse(new JSONObject().put("ct", creativeId(BLOCKED_URL)).put("request_id", "fb-request-1")
                .put("markup", html(BLOCKED_URL)));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.FACEBOOK, "fb-placement", null);
    }

    @Test
    public void fyberInterstitialBlocked() throws Exception {
        com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController ad =
                new com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController();
        ad.setAdContent(vast(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.FYBER, "fyber-placement", null);
    }

    @Test
    public void chartboostInterstitialBlocked() throws Exception {
        com.chartboost.sdk.ads.Interstitial ad = new com.chartboost.sdk.ads.Interstitial("cb-location");
        ad.getTemplateParameters().put("{% adm %}", vast(BLOCKED_URL));
        ad.getTemplateParameters().put("{% encoding %}", "");
        ad.getTemplateParameters().put("{% crid %}", creativeId(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.CHARTBOOST, "cb-location", null);
    }

    @Test
    public void vungleInterstitialBlocked() throws Exception {
        com.vungle.ads.InterstitialAd ad = new com.vungle.ads.InterstitialAd("vungle-placement");
        ad.setAdvertisement(new JSONObject().put("creativeId", creativeId(BLOCKED_URL)).put("adMarkup", html(BLOCKED_URL)));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.VUNGLE, "vungle-placement", null);
    }

    @Test
    public void inMobiInterstitialBlocked() throws Exception {
        com.inmobi.ads.InMobiInterstitial ad = new com.inmobi.ads.InMobiInterstitial();
        ad.setAdMarkup(html(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.INMOBI, "inmobi-placement", null);
    }

    // ---- Prebid, BidMachine ----
}
