/*
 * Checks the verdict the direct-mediation adapter gives for ads of many networks, each built the
 * way that network's SDK object holds a served creative. startSdk gives every test a running SDK
 * and backend. Each test builds an ad whose HTML or VAST markup links to one of three landing URLs
 * and passes it to analyzeAndShow, which calls analyzeAd with a listener, then onAdDisplayed, and
 * waits for a final verdict. assertBlockedAndReported adds the getAdState check and waits for the
 * backend's block report. The URL constants and the creativeId, html, analyzeAndShow and
 * openWrapInterstitial helpers are package-visible, so AppLifecycleTest and FacadeWatchTest build
 * their ads with them.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.applovin.impl.sdk.AppLovinAdBase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.MibeFenStartTest;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;
import com.moloco.sdk.internal.publisher.InterstitialAdImpl;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * The domain each test's markup links to decides the verdict it expects: blocked, verified or
     * reported. These constants are package-visible because the other two test classes reuse them.
     */
    static final String BLOCKED_URL = "https://blocked-ads.example/landing";
    static final String CLEAN_URL = "https://clean-ads.example/landing";
    static final String REPORTED_URL = "https://reported-clicks.example/landing";

    /**
     * Started in startSdk before every test. assertBlockedAndReported and the AppLovin report test
     * read the requests it received.
     */
    private BackendStandIn backend;

    @Before
    public void startSdk() throws Exception {
        // Every test's analysis runs against the data under SdkRun.DATA, freshly started for that
        // test.
        backend = SdkRun.start(SdkRun.DATA);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static String creativeId(String landingUrl) {
        // Derives a creative id from the URL's hash in hex, so the same URL always yields the same
        // id and a test can predict the bcid a report must carry. For example, a hashCode of 255
        // gives "cr-ff". A negative hash prints as eight hex digits, because toHexString treats
        // the int as unsigned.
        return "cr-" + Integer.toHexString(landingUrl.hashCode());
    }

    /** An HTML creative whose link and image go to the landing URL. */
    static String html(String landingUrl) {
        // The URL appears twice, once as the link and once with /banner.png as the image source,
        // so the click target and a loaded resource share one domain.
        return "<html><body><a href=\"" + landingUrl + "\"><img src=\"" + landingUrl
                + "/banner.png\"></a></body></html>";
    }

    /** A VAST video whose click-through and media file go to the landing URL. */
    private static String vast(String landingUrl) {
        // A VAST 3.0 inline linear ad whose ClickThrough is the landing URL and whose MediaFile is
        // the landing URL plus /video.mp4. Both sit in CDATA, so the URL needs no XML escaping.
        return "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>ad</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><VideoClicks><ClickThrough><![CDATA["
                + landingUrl + "]]></ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" "
                + "type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[" + landingUrl
                + "/video.mp4]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** Hands the ad over as a mediation would and shows it; returns the verdict the listener heard. */
    static AdAnalysisResult analyzeAndShow(Object ad, AdFormat format, AdSdk network, String networkUnitId)
            throws Exception {
        AdQualityAdapterManager mediation = MibeFen.useAsDirectMediation();
        // Fails at once if the SDK did not start and returned no adapter.
        assertNotNull(mediation);
        // AtomicReference lets the verdict be set from whatever thread calls the listener and be
        // read safely by the waiting test thread.
        AtomicReference<AdAnalysisResult> verdict = new AtomicReference<>();
        // "mediation-unit" is the same in every test; only the network's own unit id varies
        // between networks.
        mediation.analyzeAd(new AdAnalysisParameters(ad, format, network, "mediation-unit", networkUnitId),
                (result, info) -> {
                    // Only the three final verdicts are kept. Any other AdAnalysisResult is
                    // ignored, so the wait goes on until one of these arrives or time runs out.
                    if (result == AdAnalysisResult.VERIFIED || result == AdAnalysisResult.REPORTED
                            || result == AdAnalysisResult.BLOCKED) {
                        verdict.set(result);
                    }
                });
        // The display is reported straight after analyzeAd returns, without waiting for the
        // verdict first.
        mediation.onAdDisplayed(ad, format);
        // Returns as soon as a verdict is set. After 10 s without one the reference is still null,
        // and null is returned.
        SdkRun.idleUntil(() -> verdict.get() != null, 10_000);
        return verdict.get();
    }

    /** The ad is BLOCKED for the listener and getAdState, and the backend receives its block report. */
    private void assertBlockedAndReported(Object ad, AdFormat format, AdSdk network, String networkUnitId,
                                          String creativeId) throws Exception {
        // The verdict heard by the listener and the state later read through getAdState must both
        // be BLOCKED.
        assertEquals(AdAnalysisResult.BLOCKED, analyzeAndShow(ad, format, network, networkUnitId));
        assertEquals(AdStateResult.BLOCKED, MibeFen.useAsDirectMediation().getAdState(format, ad));
        // Waits up to 10 s for the backend to receive a block report; null means none arrived.
        Received report = SdkRun.awaitBlockReport(backend, 10_000);
        assertNotNull("the backend received no report of the blocked ad", report);
        // Passing null skips the bcid check. Several callers pass null even though their ad
        // carries a creative id, so the id is asserted only where a value is given.
        if (creativeId != null) {
            assertEquals(creativeId, report.field("bcid"));
        }
        assertEquals("stand-in-1", report.field("blVer"));
    }

    // ---- AdMob and the Google networks ----

    static final String ADMOB_UNIT = "ca-app-pub-0000000000000000/0000000000";

    /** The ad response the AdMob SDK keeps of an ad served the given creative. */
    private static JSONObject admobResponse(String landingUrl) throws Exception {
        // The response carries the unit id, a creative id derived from the URL so a report's bcid
        // can be predicted, and the markup itself.
        return new JSONObject()
                .put("ad_unit_id", ADMOB_UNIT)
                .put("creative_id", creativeId(landingUrl))
                .put("html", html(landingUrl));
    }

    /** An AdMob interstitial as the SDK would hold it once served the given creative. */
    private static InterstitialAd admobInterstitial(String landingUrl) throws Exception {
        InterstitialAd ad = new InterstitialAd();
        // The served response is set on the ad before it is handed over, so the creative is
        // already there when analysis reads the ad.
        ad.setAdResponse(admobResponse(landingUrl));
        return ad;
    }

    @Test
    public void admobInterstitialBlocked() throws Exception {
        // The report's bcid must equal creativeId(BLOCKED_URL), taken from the AdMob response.
        assertBlockedAndReported(admobInterstitial(BLOCKED_URL), AdFormat.INTERSTITIAL, AdSdk.ADMOB,
                ADMOB_UNIT, creativeId(BLOCKED_URL));
    }

    @Test
    public void cleanCreativeIsVerified() throws Exception {
        InterstitialAd ad = admobInterstitial(CLEAN_URL);

        // The clean creative must end as VERIFIED, and getAdState must agree. No backend request
        // is awaited for it.
        assertEquals(AdAnalysisResult.VERIFIED, analyzeAndShow(ad, AdFormat.INTERSTITIAL, AdSdk.ADMOB,
                ADMOB_UNIT));
        assertEquals(AdStateResult.VERIFIED,
                MibeFen.useAsDirectMediation().getAdState(AdFormat.INTERSTITIAL, ad));
    }

    @Test
    public void admobBannerBlocked() throws Exception {
        // Unlike the other AdMob formats, a banner view needs a Context, here Robolectric's
        // application.
        AdView ad = new AdView(RuntimeEnvironment.getApplication());
        ad.setAdResponse(admobResponse(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.BANNER, AdSdk.ADMOB, ADMOB_UNIT, creativeId(BLOCKED_URL));
    }

    @Test
    public void admobRewardedBlocked() throws Exception {
        RewardedAd ad = new RewardedAd();
        ad.setAdResponse(admobResponse(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.REWARDED, AdSdk.ADMOB, ADMOB_UNIT, creativeId(BLOCKED_URL));
    }

    @Test
    public void admobRewardedInterstitialBlocked() throws Exception {
        RewardedInterstitialAd ad = new RewardedInterstitialAd();
        ad.setAdResponse(admobResponse(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.REWARDED_INTERSTITIAL, AdSdk.ADMOB, ADMOB_UNIT,
                creativeId(BLOCKED_URL));
    }

    /** A native ad is dropped once its verdict is told, so its state is read as the listener hears it. */
    @Test
    public void admobNativeBlocked() throws Exception {
        NativeAd ad = new NativeAd();
        ad.setAdResponse(admobResponse(BLOCKED_URL));
        AtomicReference<AdAnalysisResult> verdict = new AtomicReference<>();
        AtomicReference<AdStateResult> state = new AtomicReference<>();
        // Unlike analyzeAndShow, this listener records every result and reads getAdState inside
        // the callback, while the native ad is still held.
        MibeFen.useAsDirectMediation().analyzeAd(new AdAnalysisParameters(ad, AdFormat.NATIVE, AdSdk.ADMOB,
                "mediation-unit", ADMOB_UNIT), (result, info) -> {
                    verdict.set(result);
                    state.set(MibeFen.useAsDirectMediation().getAdState(AdFormat.NATIVE, ad));
                });
        MibeFen.useAsDirectMediation().onAdDisplayed(ad, AdFormat.NATIVE);

        // Asserted without any wait: the verdict and state must already be set by the time
        // onAdDisplayed returns.
        assertEquals(AdAnalysisResult.BLOCKED, verdict.get());
        assertEquals(AdStateResult.BLOCKED, state.get());
        Received report = SdkRun.awaitBlockReport(backend, 10_000);
        assertNotNull("the backend received no report of the blocked ad", report);
        assertEquals(creativeId(BLOCKED_URL), report.field("bcid"));
    }

    @Test
    public void clickDomainIsReported() throws Exception {
        InterstitialAd ad = admobInterstitial(REPORTED_URL);

        // The click domain yields REPORTED rather than BLOCKED, and getAdState must agree.
        assertEquals(AdAnalysisResult.REPORTED, analyzeAndShow(ad, AdFormat.INTERSTITIAL, AdSdk.ADMOB, ADMOB_UNIT));
        assertEquals(AdStateResult.REPORTED,
                MibeFen.useAsDirectMediation().getAdState(AdFormat.INTERSTITIAL, ad));
    }

    /** A Java caller's null ad is an invalid ad object for analyzeAd, and is not watched by the facade. */
    @Test
    public void nullAdIsInvalid() throws Exception {
        AtomicReference<AdAnalysisResult> result = new AtomicReference<>();
        // Both the ad and the network unit id are null. The result is read as soon as analyzeAd
        // returns, so INVALID_AD_OBJECT must be delivered synchronously.
        MibeFen.useAsDirectMediation().analyzeAd(new AdAnalysisParameters(null, AdFormat.INTERSTITIAL,
                AdSdk.ADMOB, "mediation-unit", null), (r, info) -> result.set(r));
        assertEquals(AdAnalysisResult.INVALID_AD_OBJECT, result.get());
        // With a null ad the facade returns null instead of a wrapping listener, and
        // getInterstitialResult of null reports UNKNOWN.
        assertNull(MibeFen.addInterstitial(AdSdk.IRONSOURCE, null, new Object(), null));
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(null).getAdState());
    }

    // ---- PubMatic OpenWrap ----

    /** An OpenWrap interstitial as the SDK holds it once its own winning bid served the creative. */
    static com.pubmatic.sdk.openwrap.interstitial.POBInterstitial openWrapInterstitial(String landingUrl) {
        com.pubmatic.sdk.openwrap.core.POBBid bid = new com.pubmatic.sdk.openwrap.core.POBBid();
        // setHasWon(true) marks this bid as the winner. Its creative id and HTML come from the
        // landing URL, as for the other networks.
        bid.setHasWon(true);
        bid.setId("bid-1");
        bid.setCreativeId(creativeId(landingUrl));
        bid.setCreative(html(landingUrl));
        com.pubmatic.sdk.openwrap.core.POBRequest request = new com.pubmatic.sdk.openwrap.core.POBRequest();
        // The request's ad unit id is the networkUnitId that openWrapInterstitialBlocked passes to
        // analysis.
        request.setAdUnitId("/openwrap/interstitial");
        com.pubmatic.sdk.openwrap.interstitial.POBInterstitial ad =
                new com.pubmatic.sdk.openwrap.interstitial.POBInterstitial();
        ad.setAdRequest(request);
        ad.setBid(bid);
        return ad;
    }

    @Test
    public void openWrapInterstitialBlocked() throws Exception {
        // Null skips the bcid check even though the bid carries creativeId(BLOCKED_URL).
        assertBlockedAndReported(openWrapInterstitial(BLOCKED_URL), AdFormat.INTERSTITIAL, AdSdk.OPEN_WRAP_DFP,
                "/openwrap/interstitial", null);
    }

    // ---- AppLovin ----

    @Test
    public void appLovinInterstitialBlocked() throws Exception {
        // The AppLovin SDK's ad, holding the served ad's JSON with its HTML creative.
        AppLovinAdBase ad = new AppLovinAdBase();
        // The ad's JSON holds only the HTML and no creative id, so the bcid check is skipped.
        ad.setAdObject(new JSONObject().put("html", html(BLOCKED_URL)));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.APPLOVIN, "applovin-zone-1", null);
    }

    @Test
    public void appLovinClickDomainIsReportedToTheBackend() throws Exception {
        AppLovinAdBase ad = new AppLovinAdBase();
        ad.setAdObject(new JSONObject().put("html", html(REPORTED_URL)));
        assertEquals(AdAnalysisResult.REPORTED, analyzeAndShow(ad, AdFormat.INTERSTITIAL, AdSdk.APPLOVIN, "applovin-zone-1"));
        // After REPORTED, the backend must receive a /report request whose field b is the string
        // "false".
        assertNotNull("the backend received no report", SdkRun.awaitReceived(backend,
                r -> r.path.endsWith("/report") && "false".equals(r.field("b")), 10_000));
    }

    // ---- ironSource, Moloco, Mintegral ----

    @Test
    public void ironSourceInterstitialBlocked() throws Exception {
        // The ironSource instance's interstitial, holding the ad data its auction served.
        AdData adData = new AdData();
        // The server data is a JSON string holding the creative id as crid and the markup as adm.
        // The configuration map repeats the same id under creativeId.
        adData.setServerData(new JSONObject().put("crid", creativeId(BLOCKED_URL)).put("adm", html(BLOCKED_URL))
                .toString());
        adData.setConfiguration(Collections.singletonMap("creativeId", creativeId(BLOCKED_URL)));
        // The ad handed to analysis is the smash that wraps an adapter and holds the ad data, not
        // the AdData itself.
        InterstitialSmash smash = new InterstitialSmash(new AbstractAdapter());
        smash.setAdData(adData);
        assertBlockedAndReported(smash, AdFormat.INTERSTITIAL, AdSdk.IRONSOURCE, "ironsource-instance-1",
                creativeId(BLOCKED_URL));
    }

    @Test
    public void molocoInterstitialBlocked() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl("moloco-unit-1");
        // The markup here is VAST, not HTML, and the unit id given to the constructor matches the
        // one passed to analysis.
        ad.setAdm(vast(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.MOLOCO, "moloco-unit-1", null);
    }

    @Test
    public void mintegralInterstitialBlocked() throws Exception {
        CampaignEx campaign = new CampaignEx();
        campaign.setId("campaign-1");
        // The creative id is a long, and the expected bcid is its decimal string, "424242".
        campaign.setCreativeId(424242L);
        campaign.setAdHtml(html(BLOCKED_URL));
        MBInterstitialVideoHandler ad = new MBInterstitialVideoHandler();
        ad.setCampaign(campaign);
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.MINTEGRAL, "mintegral-unit-1", "424242");
    }

    // ---- Pangle, Bigo, Yandex, myTarget ----

    @Test
    public void pangleInterstitialBlocked() throws Exception {
        // Pangle keeps the served ad's data (with the creative's markup) as JSON.
        com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd ad =
                new com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd();
        // The material meta carries both a creative id and the HTML, but no bcid is asserted.
        ad.setMaterialMeta(new JSONObject().put("creative_id", creativeId(BLOCKED_URL)).put("html", html(BLOCKED_URL)));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.PANGLE, "pangle-placement", null);
    }

    @Test
    public void bigoInterstitialBlocked() throws Exception {
        // Bigo keeps the creative id and the ad markup, here a VAST video.
        sg.bigo.ads.api.InterstitialAd ad = new sg.bigo.ads.api.InterstitialAd();
        ad.setCreativeId(creativeId(BLOCKED_URL));
        // VAST markup, as for Moloco, beside a creative id set directly on the ad.
        ad.setAdMarkup(vast(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.BIGO_ADS, "bigo-slot", null);
    }

    @Test
    public void yandexInterstitialBlocked() throws Exception {
        // Yandex keeps the raw ad response, whose ad links to the landing page.
        com.yandex.mobile.ads.interstitial.InterstitialAd ad =
                new com.yandex.mobile.ads.interstitial.InterstitialAd();
        // The response is a JSON string whose native.ads[0] holds the creative id as id and the
        // blocked URL as icon.domain. There is no markup, so this field is the only place the
        // blocked URL appears.
        ad.setAdResponse(new JSONObject().put("native", new JSONObject().put("ads", new org.json.JSONArray()
                .put(new JSONObject().put("id", creativeId(BLOCKED_URL))
                        .put("icon", new JSONObject().put("domain", BLOCKED_URL))))).toString());
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.YANDEX, "R-M-000000-1", null);
    }

    @Test
    public void myTargetInterstitialBlocked() throws Exception {
        // myTarget keeps the served banner: id, type, landing link and texts.
        com.my.target.ads.InterstitialAd ad = new com.my.target.ads.InterstitialAd();
        // The landing link, the third argument, is the only place BLOCKED_URL appears on this ad.
        ad.setBanner(new com.my.target.ads.InterstitialAd.Banner(creativeId(BLOCKED_URL), "banner", BLOCKED_URL,
                "Title", "Description"));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.MYTARGET, "000000", null);
    }

    // ---- Meta Audience Network, Fyber, Chartboost, Vungle, InMobi ----

    @Test
    public void facebookInterstitialBlocked() throws Exception {
        com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd("fb-placement");
        // The creative id is under "ct" and the markup under "markup", beside a request id. The
        // placement passed to analysis matches the constructor's.
        ad.setAdResponse(new JSONObject().put("ct", creativeId(BLOCKED_URL)).put("request_id", "fb-request-1")
                .put("markup", html(BLOCKED_URL)));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.FACEBOOK, "fb-placement", null);
    }

    @Test
    public void fyberInterstitialBlocked() throws Exception {
        com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController ad =
                new com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController();
        // Fyber's ad content is VAST markup set directly on the unit controller.
        ad.setAdContent(vast(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.FYBER, "fyber-placement", null);
    }

    @Test
    public void chartboostInterstitialBlocked() throws Exception {
        com.chartboost.sdk.ads.Interstitial ad = new com.chartboost.sdk.ads.Interstitial("cb-location");
        // The template parameters are keyed by placeholder strings: the VAST markup under {% adm
        // %}, an empty {% encoding %} and the creative id under {% crid %}.
        ad.getTemplateParameters().put("{% adm %}", vast(BLOCKED_URL));
        ad.getTemplateParameters().put("{% encoding %}", "");
        ad.getTemplateParameters().put("{% crid %}", creativeId(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.CHARTBOOST, "cb-location", null);
    }

    @Test
    public void vungleInterstitialBlocked() throws Exception {
        com.vungle.ads.InterstitialAd ad = new com.vungle.ads.InterstitialAd("vungle-placement");
        // The advertisement JSON carries the creative id and the HTML under adMarkup.
        ad.setAdvertisement(new JSONObject().put("creativeId", creativeId(BLOCKED_URL)).put("adMarkup", html(BLOCKED_URL)));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.VUNGLE, "vungle-placement", null);
    }

    @Test
    public void inMobiInterstitialBlocked() throws Exception {
        com.inmobi.ads.InMobiInterstitial ad = new com.inmobi.ads.InMobiInterstitial();
        // Only the markup is set; the ad object carries no creative id or placement.
        ad.setAdMarkup(html(BLOCKED_URL));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.INMOBI, "inmobi-placement", null);
    }

    // ---- Prebid, BidMachine ----

    /** A Prebid interstitial ad unit whose winning bid carries the markup. */
    private static org.prebid.mobile.api.rendering.InterstitialAdUnit prebidInterstitial(String adm) {
        // The markup sits on the winning bid of the unit's bid response. The crid is fixed to
        // "prebid-creative" for both Prebid tests, and neither asserts it.
        org.prebid.mobile.rendering.bidding.data.bid.Bid bid = new org.prebid.mobile.rendering.bidding.data.bid.Bid();
        bid.setAdm(adm);
        bid.setCrid("prebid-creative");
        org.prebid.mobile.rendering.bidding.data.bid.BidResponse response =
                new org.prebid.mobile.rendering.bidding.data.bid.BidResponse();
        response.setWinningBid(bid);
        org.prebid.mobile.api.rendering.InterstitialAdUnit ad = new org.prebid.mobile.api.rendering.InterstitialAdUnit();
        ad.setBidResponse(response);
        return ad;
    }

    @Test
    public void prebidVastInterstitialBlocked() throws Exception {
        // VAST markup with no WebView set on the unit.
        assertBlockedAndReported(prebidInterstitial(vast(BLOCKED_URL)), AdFormat.INTERSTITIAL,
                AdSdk.PREBID, "prebid-unit", null);
    }

    /** An MRAID bid, its creative rendered in the ad unit's WebView. */
    @Test
    public void prebidMraidInterstitialBlocked() throws Exception {
        org.prebid.mobile.api.rendering.InterstitialAdUnit ad = prebidInterstitial(html(BLOCKED_URL));
        // Differs from the VAST test only by HTML markup and a WebView built on Robolectric's
        // application.
        ad.setWebView(new android.webkit.WebView(org.robolectric.RuntimeEnvironment.getApplication()));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.PREBID, "prebid-unit", null);
    }

    /** A BidMachine interstitial whose ad data holds a VAST creative. */
    @Test
    public void bidMachineInterstitialBlocked() throws Exception {
        // Wildcard type arguments, since the test only calls setAdData. The ad data is a map whose
        // adm entry holds the VAST markup.
        io.bidmachine.BidMachineAd<?, ?, ?, ?, ?, ?> ad = new io.bidmachine.BidMachineAd<>();
        ad.setAdData(java.util.Collections.singletonMap("adm", vast(BLOCKED_URL)));
        assertBlockedAndReported(ad, AdFormat.INTERSTITIAL, AdSdk.BID_MACHINE, "bidmachine-unit", null);
    }
}
