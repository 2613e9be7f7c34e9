/*
 * Base of the mediated-ad handlers. Construction wires the full-screen triggers and the
 * AdController. The subclass constructor then calls handleAdResult, whose bindAd sets adAdapter
 * before initRenderer creates and starts the renderer and the controller. On load or show, the
 * adapter's VAST markup goes through handleVastAd to applyBlockingRules. That pass gathers reasons
 * in evaluateBlockRule, updates adResult, reacts to a block, and reports through the events
 * bridge. The rule fields are shared by the listener and the pass; release clears them and
 * unsubscribes the triggers.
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps one mediated ad: binds it, starts a renderer and the block controller, checks its VAST
 * URLs against verification rules, and reports blocked or reported results through the events
 * bridge.
 */
public abstract class BaseBannerAdNetwork extends BaseAdWrapper {

    /**
     * Built in the constructor around blockingListener, so its block and state callbacks land in
     * this handler.
     */
    public final AdController adBlockController;
    /**
     * Set by the subclass's bindAd; every later step reads it, so nothing may run before bindAd.
     */
    public AdAdapter2 adAdapter;
    /**
     * Created by initRenderer. Release, onPause and the rule pass call it without a null check, so
     * initRenderer must have run first.
     */
    public WebAdController renderer;
    public AdFormat adFormat;
    /**
     * Parses rules from URLs and from verification data; release sets it to null, and the rule
     * loop checks for that.
     */
    public AdConfig verificationCache;
    public AdResult adResult;
    /**
     * Both triggers stay null for formats that are not full screen.
     */
    public EventBusParams<Long> durationLimitTrigger;
    public EventBusParams<ClickThresholdData.ClickThresholdItem> clickThresholdTrigger;
    /**
     * A non-null value means a rule with the BLOCK_AND_SEND action matched. applyBlockingRules
     * then stops evaluating.
     */
    public AdBlockRule blockingResult = null;
    /**
     * A non-null value means a rule with the REPORT_AND_SEND action matched. The listener's
     * hasReportingRule reads it.
     */
    public AdBlockRule reportingResult = null;
    /**
     * Filled from the first matching rule only. Later rules do not overwrite a value that is
     * already non-empty.
     */
    public String creativeUrl = null;
    public String creativeDescription = null;
    /**
     * Chooses how a block is applied: full-screen handlers clear the renderer's handler, and the
     * others give the WebView a new client. It also triggers onVastRendered on load.
     */
    public final boolean fullScreen;

    /**
     * Callbacks the AdController uses to reach this handler; they read and drive the same rule
     * fields as applyBlockingRules.
     */
    public final AdHost blockingListener = new AdHost() {

        @Override
        public void handleBlock(WeakReference<WebView> weakReference, Set<AdBlockReason> reasons, String creativeUrl, String creativeDescription) {
            // This path publishes ON_AD_BLOCKED itself and reports with an empty set of report
            // reasons; the overload below only reports.
            onAdCreated();
            getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, reasons.toArray(new AdBlockReason[reasons.size()]));
            reportBlockedAd(weakReference.get(), reasons, new HashSet<>(), creativeUrl, creativeDescription);
        }

        @Override
        public void handleBlock(WeakReference<WebView> weakReference, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String creativeUrl, String creativeDescription) {
            reportBlockedAd(weakReference.get(), blockReasons, reportReasons, creativeUrl, creativeDescription);
        }

        // isPrepared and the next method tell whether a report rule or a block rule has matched;
        // both turn false again on release.
        @Override
        public boolean isPrepared() {
            return reportingResult != null;
        }

        @Override
        public boolean isCreated() {
            return blockingResult != null;
        }

        // Delegates to onReleased, the same call the rule pass makes on a block.
        @Override
        public void attachListeners() {
            onReleased();
        }

        @Override
        public void onViewStateChanged() {
            // The closed flag makes this one-shot: only the first change publishes
            // ON_AD_TYPE_EXTRACTED with VIDEO.
            if (getClosedFlag().get()) {
                return;
            }
            getClosedFlag().set(true);
            getEventDispatcher().publish(AdEvent.ON_AD_TYPE_EXTRACTED, CreativeType.VIDEO);
        }
    };

    public BaseBannerAdNetwork(AdNetworkParams networkParams, AdConfigHolder configHolder, boolean isFullScreen) {
        super(networkParams, configHolder);
        this.fullScreen = isFullScreen;
        // Taken from the presentation format of the features params, for example BANNER for the
        // AppLovin banner handler and REWARDED for the ironSource one.
        adFormat = configHolder.getFeaturesParams().getPresentationAdFormat();
        // Both triggers read adFormat, so it must be assigned before this call.
        initCallbacks();
        // The cache must exist before the controller is built, since the same object is handed to
        // it.
        this.verificationCache = new AdConfig();
        // Verification data is passed only when the network params carry an ad controller;
        // otherwise null is passed.
        adBlockController = new AdController(blockingListener, adFormat, networkParams.getMediatorExtraData().getAdObjectIfAlive(), networkParams.getAdController() != null ? networkParams.getAdController().getData() : null, verificationCache, false);
        // Every ad starts as UNKNOWN and is moved later through changeAdStateIfNeeded.
        this.adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    public abstract void bindAd(Object viewRef, MediatorExtraData data);

    /**
     * bindAd runs first because initRenderer reads adAdapter, which the subclass is expected to
     * have set.
     */
    public void handleAdResult(Object viewRef, MediatorExtraData adData, DataEnricher3 playerParams) {
        bindAd(viewRef, adData);
        initRenderer(adData.getAdUnitId(), playerParams);
    }

    /**
     * The renderer must exist before the controller starts, since start receives it.
     */
    public final void initRenderer(String content, DataEnricher3 playerParams) {
        // The content is the ad unit id passed by handleAdResult; it feeds both the request and
        // start.
        this.renderer = new WebAdController<>(buildAdRequest(content), adAdapter, playerParams, adFormat, getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), getEventDispatcher(), getNetworkParams().hasInAppBidding(), AdQualitySdkManager.INSTANCE.isSampled(), getNetworkParams().getMediatorExtraData().getJsonData());
        renderer.start(content, adAdapter, adAdapter.getAdType(), playerParams);
        adBlockController.start(adAdapter, renderer);
    }

    public final AdRequestPayload buildAdRequest(String content) {
        // The request is keyed by the content and the adapter's SDK; the bidding id and the
        // payload also come from the adapter.
        AdRequestPayload request = new AdRequestPayload(content, adAdapter.getAdSdk());
        request.setPrimaryAdFormat(adFormat);
        // The request always carries NATIVE as its format. The real format goes in the primary
        // format field.
        request.setAdFormat(AdFormat.NATIVE);
        request.setBiddingId(adAdapter.getBiddingId());
        request.setDataPayload(adAdapter.getDataPayload());
        return request;
    }

    @Override
    public void release() {
        // Renderer, adapter and controller are released first, all without null checks, so release
        // requires that initRenderer has run.
        renderer.release();
        adAdapter.release();
        adBlockController.release();
        verificationCache = null;
        adResult.releaseResources();
        // Each trigger is unsubscribed and then nulled, so the dispatcher stops calling back into
        // a released handler.
        getEventDispatcher().unsubscribeOne(durationLimitTrigger);
        durationLimitTrigger = null;
        getEventDispatcher().unsubscribeOne(clickThresholdTrigger);
        clickThresholdTrigger = null;
        // Clearing the rule fields makes isPrepared and isCreated report false again.
        blockingResult = null;
        reportingResult = null;
        creativeUrl = null;
        creativeDescription = null;
        super.release();
    }

    @Override
    public void onAdShown(Object viewRef) {
        super.onAdShown(viewRef);
        // The adapter is given the shown view before the markup is asked for, as in onAdLoaded.
        adAdapter.onAdLoaded(viewRef);
        String vastContent = adAdapter.getVastContent();
        handleVastAd(viewRef, vastContent, null);
    }

    /**
     * When there is no VAST and a reason is given, only "not verified" is reported. With no VAST
     * and no reason, sanitizing and rule checks still run.
     */
    public void handleVastAd(Object viewRef, String vastContent, DirectMediationAdNotVerifyReason reason) {
        try {
            if (vastContent == null && reason != null) {
                // The bridge is optional; without it the not-verified case ends silently.
                if (getNetworkParams().getEventsBridge() != null) {
                    getNetworkParams().getEventsBridge().onAdNotVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adAdapter.getAdSdk(), getNetworkParams().getMediatorExtraData().getAdUnitId(), reason, getNetworkParams().getPublisherEvents());
                }
                return;
            }
            // Rules are checked against URLs taken from the sanitized markup, not the raw input.
            String safeVastContent = VastUtils.sanitizeVast(vastContent);
            JSONObject data = new JSONObject();
            // The sanitized markup goes to the renderer under ge_vast_content, and the same data
            // object is later passed to loadAd on a block or report.
            data.put("ge_vast_content", safeVastContent);
            renderer.onAdReady(viewRef, data);
            Set<String> urls = VastUtils.extractUrls(safeVastContent);
            applyBlockingRules(viewRef, data, urls);
        } catch (XmlPullParserException | IOException | JSONException error) {
            ErrorLogger.logException(error);
        }
    }

    public final void reportBlockedAd(Object adObject, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String creativeUrl, String creativeDescription) {
        // Nothing is sent when both sets are empty; adObject serves only to look up the creative
        // id.
        if (!blockReasons.isEmpty() || !reportReasons.isEmpty()) {
            if (getNetworkParams().getEventsBridge() != null) {
                getNetworkParams().getEventsBridge().reportBlocked(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adAdapter.getAdSdk(), adAdapter.resolveAdId(adObject), adAdapter.getAdUnitId(), getNetworkParams().getPublisherEvents(), blockReasons, reportReasons, creativeUrl, creativeDescription);
            }
        }
    }

    /**
     * Runs one rule pass over the ad-level data and the VAST URLs. It turns the gathered reasons
     * into a state, a renderer action, and bridge reports.
     */
    public final void applyBlockingRules(Object viewRef, JSONObject data, Set<String> vastUrls) {
        try {
            if (blockingResult != null) {
                // the ad was already blocked, nothing more to evaluate
                return;
            }
            boolean hadBlockingBefore = blockingResult != null;
            boolean hadReportingBefore = reportingResult != null;
            // Verification is skipped entirely when the adapter disables it, so nothing is
            // reported either.
            if (adAdapter.isReady()) {
                Set<AdBlockReason> blockReasons = new HashSet<>();
                Set<AdBlockReason> reportReasons = new HashSet<>();
                // Tracks the URLs seen in this pass only; a new set is made on every call.
                HashSet<String> processedUrls = new HashSet<>();
                // A rule for the ad-level verification data is checked first, with a null URL,
                // before the per-URL rules.
                if (getNetworkParams().getAdController() != null && getNetworkParams().getAdController().getData() != null) {
                    AdBlockRule rule = verificationCache.parseRule(getNetworkParams().getAdController().getData());
                    evaluateBlockRule(null, processedUrls, rule, blockReasons, reportReasons);
                }
                for (String url : vastUrls) {
                    // verificationCache is nulled by release(). If that happens mid-loop,
                    // evaluation is abandoned without reporting.
                    if (verificationCache == null) {
                        return;
                    }
                    AdBlockRule rule = verificationCache.parseRule(url);
                    evaluateBlockRule(url, processedUrls, rule, blockReasons, reportReasons);
                }
                // The reasons add to any gathered by earlier passes; the sets are hash sets, so
                // each reason appears once.
                adResult.blockReasons.addAll(blockReasons);
                adResult.reportReasons.addAll(reportReasons);
                // An ad with only report reasons still counts as VERIFIED here and is then moved
                // to REPORTED below.
                if (blockReasons.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    if (getNetworkParams().getEventsBridge() != null) {
                        getNetworkParams().getEventsBridge().reportVerified(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adAdapter.getAdSdk(), getNetworkParams().getMediatorExtraData().getAdUnitId(), getNetworkParams().getPublisherEvents());
                    }
                } else {
                    if (!hadBlockingBefore) {
                        // blockingResult holds the last block rule matched, since each match
                        // overwrites it; if URLs a and b both block, loadAd gets b's rule.
                        renderer.loadAd(viewRef, data, blockingResult, true, false);
                    }
                    onReleased();
                    adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                    if (adFormat != null) {
                        // Full-screen formats are closed through the adapter before the renderer
                        // blocks or swaps the web view client.
                        if (adFormat.isFullScreenFormat()) {
                            adAdapter.pauseRendering();
                        }
                    }
                    // The path follows the constructor flag. The ironSource handler (true) clears
                    // the handler, and the AppLovin banner (false) gives the controller's WebView
                    // a new client.
                    if (fullScreen) {
                        renderer.clearHandler();
                    } else {
                        renderer.injectWebViewClient(new WeakReference<>(adBlockController.getWebView()));
                    }
                    // The controller is paused and ON_AD_BLOCKED is published only after the
                    // renderer has been switched.
                    adBlockController.pause();
                    onAdCreated();
                    getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
                }
                if (!reportReasons.isEmpty()) {
                    // loadAd runs for reports only when this pass set reportingResult for the
                    // first time; a later pass that matches again does not reload.
                    if (!hadReportingBefore && reportingResult != null) {
                        renderer.loadAd(viewRef, data, reportingResult, false, false);
                    }
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                }
                // This runs for verified ads too, but reportBlockedAd sends nothing when both sets
                // are empty.
                reportBlockedAd(viewRef, blockReasons, reportReasons, creativeUrl, creativeDescription);
            }
        } catch (JSONException error) {
            // A JSONException ends the pass and is logged; the reasons gathered up to then are not
            // reported.
            ErrorLogger.logException(error);
        }
    }

    /**
     * Records one rule's outcome into the sets and the shared fields. A null url, used for the
     * ad-level rule, is never skipped and is still added to processedUrls.
     */
    public final void evaluateBlockRule(String url, Set<String> processedUrls, AdBlockRule rule, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons) {

        // A URL already evaluated in this pass is skipped, so duplicate VAST URLs add no extra
        // reasons.
        if (url != null) {
            boolean contained = processedUrls.contains(url);
            if (contained) {
                return;
            }
        }
        // Actions other than block or report leave the reason sets unchanged, but the URL is still
        // recorded as processed.
        switch (rule.getAction(false)) {
            case BLOCK_AND_SEND:
                blockingResult = rule;
                blockReasons.add(rule.getReason());
                // creativeUrl and creativeDescription fill independently: if the first matching
                // rule has a URL but no description, the next matching rule supplies the
                // description.
                if (TextUtils.isEmpty(creativeUrl)) {
                    creativeUrl = rule.getCreativeUrl();
                }
                if (TextUtils.isEmpty(creativeDescription)) {
                    creativeDescription = rule.getCreativeDescription();
                }
                break;
            case REPORT_AND_SEND:
                reportingResult = rule;
                reportReasons.add(rule.getReason());
                if (TextUtils.isEmpty(creativeUrl)) {
                    creativeUrl = rule.getCreativeUrl();
                }
                if (TextUtils.isEmpty(creativeDescription)) {
                    creativeDescription = rule.getCreativeDescription();
                }
                break;
        }
        processedUrls.add(url);
    }

    public final void initCallbacks() {
        createDurationTrigger();
        createClickThresholdTrigger();
    }

    public final void createClickThresholdTrigger() {
        // The click trigger exists only for full-screen formats. For other formats the field stays
        // null.
        if (adFormat.isFullScreenFormat()) {
            // The dispatcher calls onClickThresholdExceeded with the item carried by the event.
            clickThresholdTrigger = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, this::onClickThresholdExceeded);
            getEventDispatcher().subscribeOne(clickThresholdTrigger);
        }
    }

    public final void createDurationTrigger() {
        // The duration trigger exists only for full-screen formats. For other formats the field
        // stays null.
        if (adFormat.isFullScreenFormat()) {
            durationLimitTrigger = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onForceCloseExceeded);
            getEventDispatcher().subscribeOne(durationLimitTrigger);
        }
    }

    @Override
    public void onPause() {
        // Only the renderer is paused here; pause() pauses the adapter instead.
        renderer.onPause();
    }

    @Override
    public AdResult getAdResult() {
        // Local results are combined with those gathered by the block controller.
        return adResult.merge(adBlockController.getAdResult());
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        // The adapter gets the activity before the base class handles the display.
        adAdapter.attachActivity(activity);
        super.onAdActivityDisplayed(activity);
    }

    @Override
    public AdSdk getAdSdk() {
        return adAdapter.getAdSdk();
    }

    @Override
    public void pause() { adAdapter.pause();
    }

    /**
     * Fixed at WAIT_FOR_DIAGNOSING, which AnalysisResultMapper turns into a null analysis result.
     */
    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onStop() {
        // NO OP
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(Object viewRef) {
        super.onAdLoaded(viewRef);
        // Only full-screen handlers tell the renderer that the VAST has rendered.
        if (fullScreen) {
            renderer.onVastRendered();
        }
        // The controller is reset, and the adapter reads the loaded view before the markup is
        // asked for.
        adBlockController.reset();
        adAdapter.onAdLoaded(viewRef);
        String vastContent = adAdapter.getVastContent();
        // Unlike onAdShown, a missing VAST here is reported as not verified, using
        // AD_VALIDATED_ON_DISPLAY.
        handleVastAd(viewRef, vastContent, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY);
    }

    /**
     * Invoked by the dispatcher when a full-screen ad passes its click threshold. The event is
     * published and also reported as a block.
     */
    public Unit onClickThresholdExceeded(ClickThresholdData.ClickThresholdItem clickThresholdItem) {
        // The controller is paused first, and the renderer is then given the item that passed the
        // threshold.
        adBlockController.pause();
        renderer.onClickThreshold(clickThresholdItem);

        getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});

        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        // adResult is left as it was; only the event and the bridge report go out.
        notifyBlocked(blockReasons);

        return Unit.INSTANCE;
    }

    /**
     * Invoked when a full-screen ad exceeds its allowed duration. Handled like the click
     * threshold, with the force-close reason.
     */
    public Unit onForceCloseExceeded(Long value) {
        adBlockController.pause();
        // The exceeded duration value is handed to the renderer through scheduleEvent.
        renderer.scheduleEvent(value);

        getEventDispatcher().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});

        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        notifyBlocked(blockReasons);

        return Unit.INSTANCE;
    }

    /**
     * Reports app-experience blocks with no creative URL or description, and with the creative id
     * looked up from a null object.
     */
    public final void notifyBlocked(Set<AdBlockReason> blockReasons) {
        // The bridge is optional; with none, nothing is reported, although the caller has already
        // published the event.
        if (getNetworkParams().getEventsBridge() != null) {
            getNetworkParams().getEventsBridge().reportBlocked(getNetworkParams().getMediatorExtraData().getAdObjectIfAlive(), adFormat, adAdapter.getAdSdk(), adAdapter.resolveAdId(null), adAdapter.getAdUnitId(), getNetworkParams().getPublisherEvents(), blockReasons, new HashSet<>(), null, null);
        }
    }

}
