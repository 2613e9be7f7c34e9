/*
 * Verifies a loaded mediated ad and reacts when rules say it must be blocked or reported. The
 * constructor subscribes full-screen trackers and opens a verification session. onAdRendered
 * creates adHandler, which the load, show, pause, tracker and release paths all call, so it has to
 * run before them. On load or show, subclasses turn the ad object into data and then JSON, and
 * evaluateBlocking runs that JSON through the rule parser to set the AdResult state, stop
 * rendering and send events to the dispatcher and the events bridge. blockingResult and
 * reportResult are shared with eventListener, which reads them as its created and prepared flags.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkAdapter2 extends BaseAdWrapper {

    /**
     * Built with eventListener. Field initializers run before the constructor body, so the
     * listener already exists when it is passed in.
     */
    public final AdController verificationSession;
    public final boolean isVastRendered;
    public EventBusParams<Long> durationTimer;
    public EventBusParams<ClickThresholdData.ClickThresholdItem> clickThresholdTimer;
    public AdConfig blockDetector;
    public AdFormat adFormat;
    /**
     * First BLOCK_AND_SEND rule seen. While it is non-null, evaluateBlocking returns at once, and
     * eventListener.isCreated reports true.
     */
    public AdBlockRule blockingResult = null;
    /**
     * First REPORT_AND_SEND rule seen, and the value that eventListener.isPrepared checks.
     */
    public AdBlockRule reportResult = null;
    public WebAdController adHandler;
    public AdResult adResult;
    public AdAdapter2 adWrapper;
    public AdNetworkAdapter2(AdNetworkParams adNetworkParams, AdConfigHolder wrapper, boolean isVast) {
        super(adNetworkParams, wrapper);
        isVastRendered = isVast;
        // adFormat has to be set before setupTrackers, since both tracker setups test
        // isFullScreenFormat on it.
        adFormat = wrapper.getFeaturesParams().getPresentationAdFormat();
        setupTrackers();
        blockDetector = new AdConfig();
        // Passes null as the controller data when the network params carry no controller.
        verificationSession = new AdController(eventListener, adFormat, adNetworkParams.getMediatorExtraData().getAdObjectIfAlive(), adNetworkParams.getAdController() != null ? adNetworkParams.getAdController().getData() : null, blockDetector, false);
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Callbacks invoked by the verification session.
     */
    public final AdHost eventListener = new AdHost() {
        @Override
        public void handleBlock(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons, String creativeUrl, String description) {
            onAdCreated();
            // The reason set is copied into an array for the event payload, and the block is then
            // reported with an empty set of report reasons.
            getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            forwardBlockEvent(AdNetworkAdapter2.this, webView, blockReasons, new HashSet<>(), creativeUrl, description);
        }

        @Override
        public void handleBlock(WeakReference<WebView> wv, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String creativeUrl, String description) {
            // The WebView is dereferenced here and may be null if it has been collected. It is
            // passed as the ad object for id resolution.
            forwardBlockEvent(AdNetworkAdapter2.this, wv.get(), blockReasons, reportReasons, creativeUrl, description);
        }

        @Override
        public boolean isPrepared() {
            return getReportResult(AdNetworkAdapter2.this) != null;
        }

        @Override
        public boolean isCreated() {
            return getBlockingResult(AdNetworkAdapter2.this) != null;
        }

        @Override
        public void attachListeners() {
            onReleased();
        }

        @Override
        public void onViewStateChanged() {
            // The closed flag ensures that ON_AD_TYPE_EXTRACTED is published at most once. Later
            // calls return early.
            if (getClosedFlag().get()) {
                return;
            }
            getClosedFlag().set(true);
            getEventDispatcher().publish(AdEvent.ON_AD_TYPE_EXTRACTED, getAdSettings());
        }
    };

    public abstract Object extractAdData(Object data, String scriptURl);

    public abstract Object transformAd(Object obj);
    public abstract JSONObject toJson(Object adData);


    /**
     * Runs only when the format is full-screen, because only then is it subscribed. It pauses the
     * session, notifies the handler, publishes and reports the single click-threshold reason. It
     * returns Unit because it is passed as a Kotlin function reference.
     */
    public Unit onClickThresholdExceeded(ClickThresholdData.ClickThresholdItem item) {
        verificationSession.pause();
        adHandler.onClickThreshold(item);
        getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        reportBlockedReasons(blockReasons);
        return Unit.INSTANCE;
    }

    /**
     * Same sequence as the click-threshold handler, but it forwards the exceeded time to adHandler
     * and uses the force-close reason.
     */
    public Unit onDurationExceeded(Long time) {
        verificationSession.pause();
        adHandler.scheduleEvent(time.longValue());
        getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        reportBlockedReasons(blockReasons);
        return Unit.INSTANCE;
    }

    /**
     * The primary format is the adapter's real format, while the request's ad format is always
     * NATIVE.
     */
    public final AdRequestPayload createAdRequest(String requestId) {
        AdRequestPayload adRequest = new AdRequestPayload(requestId, adWrapper.getAdSdk());
        adRequest.setPrimaryAdFormat(adFormat);
        adRequest.setAdFormat(AdFormat.NATIVE);
        adRequest.setBiddingId(adWrapper.getBiddingId());
        adRequest.setMediatorSdk(adWrapper.getMediatorSdk());
        return adRequest;
    }

    /**
     * adHandler and adWrapper are dereferenced without checks, so release needs
     * initBlockingHandler to have run and adWrapper to be set. The base release runs last, after
     * this class's state is dropped.
     */
    @Override
    public void release() {
        adHandler.release();
        adWrapper.release();
        verificationSession.release();
        if (blockDetector != null) {
            blockDetector.clear();
            blockDetector = null;
        }
        adResult.releaseResources();
        getEventDispatcher().unsubscribeOne(durationTimer);
        durationTimer = null;
        getEventDispatcher().unsubscribeOne(clickThresholdTimer);
        clickThresholdTimer = null;
        blockingResult = null;
        reportResult = null;
        super.release();
    }


    @Override
    public void onAdShown(Object loadedAd) {
        // Banner ads return before any processing, so for them this method does nothing at all.
        if (adFormat == AdFormat.BANNER) {
            return;
        }
        super.onAdShown(loadedAd);
        Object adData = transformAd(loadedAd);
        // The wrapper receives the transformed data even when it is null, but evaluation runs only
        // on non-null data.
        adWrapper.onAdLoaded(adData);
        if (adData != null) {
            processAdResult(loadedAd, adData);
        }

    }

    /**
     * Converts the data to JSON once and shares it between the handler and the blocking
     * evaluation.
     */
    public final void processAdResult(Object loadedAd, Object adData) {
        JSONObject adJson = toJson(adData);
        adHandler.onAdReady(loadedAd, adJson);
        evaluateBlocking(loadedAd, adJson);
    }

    public final void evaluateBlocking(Object loadedAd, JSONObject adData) {

        // Once a blocking rule is recorded, later loads and shows skip evaluation entirely.
        if (blockingResult != null) {
            return;
        }
        boolean wasBlocked = blockingResult != null;
        boolean isReported = reportResult != null;

        // Until the wrapper reports ready, nothing is evaluated and no state changes.
        if (!adWrapper.isReady()) {
            return;
        }
        try {
            // Combines the rules parsed from the ad JSON with one rule parsed from the controller
            // data, when that data exists.
            Set<AdBlockRule> result = blockDetector.parseRules(adData);
            if (getNetworkParams().getAdController() != null && getNetworkParams().getAdController().getData() != null) {
                AdBlockRule rule = blockDetector.parseRule(getNetworkParams().getAdController().getData());
                result.add(rule);
            }

            if (!result.isEmpty()) {
                Set<AdBlockReason> blockReasons = new HashSet<>();
                Set<AdBlockReason> reportReasons = new HashSet<>();
                String creativeUrl = null;
                String creativeDescription = null;
                // Walks the rules in the set's iteration order. The first rule of each action is
                // kept, and URL and description come from the first blocking rules whose values
                // are non-empty. For example, with BLOCK rules A (URL "") and B (URL "x"), A
                // becomes blockingResult and creativeUrl becomes "x". Actions other than these two
                // are ignored.
                for (AdBlockRule rule : result) {
                    switch (rule.getAction(false)) {
                        case BLOCK_AND_SEND:
                            if (blockingResult == null) {
                                blockingResult = rule;
                            }
                            blockReasons.add(rule.getReason());
                            if (TextUtils.isEmpty(creativeUrl)) {
                                creativeUrl = rule.getCreativeUrl();
                            }
                            if (TextUtils.isEmpty(creativeDescription)) {
                                creativeDescription = rule.getCreativeDescription();
                            }
                            break;
                        case REPORT_AND_SEND:
                            if (reportResult == null) {
                                reportResult = rule;
                            }
                            reportReasons.add(rule.getReason());
                            break;
                    }
                }
                adResult.blockReasons.addAll(blockReasons);
                adResult.reportReasons.addAll(reportReasons);
                // The ad counts as verified whenever no rule blocks it, even if some rules only
                // report it.
                if (blockReasons.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    if (getNetworkParams().getEventsBridge() != null) {
                        getNetworkParams().getEventsBridge().reportVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adWrapper.getAdSdk(), getNetworkParams().getMediatorExtraData().getAdUnitId(), getNetworkParams().getPublisherEvents());
                    }
                } else {
                    // Loads the blocking rule into the handler, then stops rendering and pauses
                    // the session before publishing ON_AD_BLOCKED.
                    if (!wasBlocked) {
                        adHandler.loadAd(loadedAd, adData, blockingResult, true, false);
                    }
                    onReleased();
                    adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                    adWrapper.pauseRendering();
                    // VAST-rendered ads clear the handler. Other ads get a client injected into
                    // the session's WebView.
                    if (isVastRendered) {
                        adHandler.clearHandler();
                    } else {
                        adHandler.injectWebViewClient(new WeakReference<>(verificationSession.getWebView()));
                    }
                    verificationSession.pause();
                    onAdCreated();
                    getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
                }

                if (!reportReasons.isEmpty()) {
                    // The report rule is loaded into the handler only if no report rule existed
                    // before this call.
                    if (!isReported && reportResult != null) {
                        adHandler.loadAd(loadedAd, adData, reportResult, false, false);
                    }
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                }
                // Sends block and report reasons together. creativeUrl and creativeDescription
                // fill the third and fourth string parameters in that order.
                reportBlockedAd(loadedAd, blockReasons, reportReasons, creativeUrl, creativeDescription);
            } else {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                if (getNetworkParams().getEventsBridge() != null) {
                    getNetworkParams().getEventsBridge().reportVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adWrapper.getAdSdk(), getNetworkParams().getMediatorExtraData().getAdUnitId(), getNetworkParams().getPublisherEvents());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when both reason sets are empty or when no events bridge is configured.
     */
    public final void reportBlockedAd(Object loadedAd, Set<AdBlockReason> blockReason, Set<AdBlockReason> reportReason, String adTagUrl, String creativeUrl) {
        if (!blockReason.isEmpty() || !reportReason.isEmpty()) {
            if (getNetworkParams().getEventsBridge() != null) {
                Object adObject = getNetworkParams().getMediatorExtraData().getAdObjectIfAlive();
                getNetworkParams().getEventsBridge().reportBlocked(adObject, adFormat, adWrapper.getAdSdk(), adWrapper.resolveAdId(loadedAd), adWrapper.getAdUnitId(), getNetworkParams().getPublisherEvents(), blockReason, reportReason, adTagUrl, creativeUrl);
            }
        }
    }

    public abstract void bindAd(Object loadedAd, MediatorExtraData extraData);

    /**
     * bindAd runs first. The handler is then built using the ad unit id as the request id.
     */
    public void onAdRendered(Object loadedAd, MediatorExtraData extraData, DataEnricher3 adViewSupplier) {
        bindAd(loadedAd, extraData);
        initBlockingHandler(extraData.getAdUnitId(), adViewSupplier);
    }

    public final void initBlockingHandler(String requestId, DataEnricher3 adViewSupplier) {
        // The session is started last so it receives the newly built handler.
        adHandler = new WebAdController(createAdRequest(requestId), adWrapper, adViewSupplier, adFormat, getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), getEventDispatcher(), getNetworkParams().hasInAppBidding(), AdQualitySdkManager.INSTANCE.isSampled(), getNetworkParams().getMediatorExtraData().getJsonData());
        adHandler.start(requestId, adWrapper, adWrapper.getAdType(), adViewSupplier);
        verificationSession.start(adWrapper, adHandler);
    }

    /**
     * Reports blocks raised by the full-screen trackers. It resolves the ad id from null and sends
     * no report reasons, URL or description.
     */
    public final void reportBlockedReasons(Set<AdBlockReason> blockReasons) {
        if (getNetworkParams().getEventsBridge() != null) {
            getNetworkParams().getEventsBridge().reportBlocked(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adWrapper.getAdSdk(), adWrapper.resolveAdId(null), adWrapper.getAdUnitId(), getNetworkParams().getPublisherEvents(), blockReasons, new HashSet<>(), null, null);
        }
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onPause() {
        adHandler.onPause();
    }

    @Override
    public void onStop() {

    }

    @Override
    public AdResult getAdResult() {
        // Combines this adapter's result with the one collected by the verification session.
        return adResult.merge(verificationSession.getAdResult());
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        // The wrapper gets the activity before the base class handles the display.
        adWrapper.attachActivity(activity);
        super.onAdActivityDisplayed(activity);
    }

    @Override
    public AdSdk getAdSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public void onAdVisible() {
        adHandler.onAdVisible();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(Object obj) {
        super.onAdLoaded(obj);
        if (isVastRendered) {
            adHandler.onVastRendered();
        }
        // The session is reset before new data is evaluated. Null data skips evaluation and, if a
        // bridge exists, is reported as not verified with AD_VALIDATED_ON_DISPLAY.
        verificationSession.reset();
        Object data = extractAdData(obj, null);
        adWrapper.onAdLoaded(data);
        if (data != null) {
            processAdResult(obj, data);
        } else if (getNetworkParams().getEventsBridge() != null) {
            getNetworkParams().getEventsBridge().onAdNotVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adWrapper.getAdSdk(), getNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getNetworkParams().getPublisherEvents());
        }
    }

    public final void setupTrackers() {
        setupDurationLimit();
        setupClickThreshold();
    }

    public CreativeType getAdSettings() {
        return adWrapper.getState();
    }

    /**
     * Formats that are not full-screen leave clickThresholdTimer null.
     */
    public final void setupClickThreshold() {
        if (adFormat.isFullScreenFormat()) {
            clickThresholdTimer = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, this::onClickThresholdExceeded);
            getEventDispatcher().subscribeOne(clickThresholdTimer);
        }
    }

    /**
     * Formats that are not full-screen leave durationTimer null.
     */
    public final void setupDurationLimit() {
        if (adFormat.isFullScreenFormat()) {
            durationTimer = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onDurationExceeded);
            getEventDispatcher().subscribeOne(durationTimer);
        }
    }

    /**
     * Static accessors that let the anonymous eventListener read these fields through the outer
     * instance.
     */
    public static AdBlockRule getBlockingResult(AdNetworkAdapter2 adapter) {
        return adapter.blockingResult;
    }

    public static AdBlockRule getReportResult(AdNetworkAdapter2 adapter) {
        return adapter.reportResult;
    }

    public static void forwardBlockEvent(AdNetworkAdapter2 adapter, Object adView, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String adTagUrl, String creativeUrl) {
        adapter.reportBlockedAd(adView, blockReasons, reportReasons, adTagUrl, creativeUrl);
    }
}
