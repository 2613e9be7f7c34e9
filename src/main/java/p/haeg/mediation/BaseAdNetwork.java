package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

/**
 * Abstract base class for ad network integrations.
 *
 * Provides foundational logic for verifying and analyzing ads and for forwarding
 * ad lifecycle events (display, click, close) to the selected adapter.
 *
 * Responsibilities:
 * - Manages the ad lifecycle and listener callbacks
 * - Supports ad verification and status reporting
 * - Selects the adapter for an ad, following redirects
 *
 * @param <T> The specific ad object type.
 */
public abstract class BaseAdNetwork<T> implements AdVerifier {

    /**
     * Reference to the wrapped ad object.
     */
    public WeakReference<T> adObjectRef;

    /**
     * Format of the ad (e.g., banner, interstitial, etc.).
     */
    public AdFormat adFormat;

    /**
     * The ad SDK identifier.
     */
    public AdSdk adSdk;

    /**
     * Unit ID returned by {@link #getAdUnitId()}.
     */
    public String adUnitId;

    /**
     * Holds the listeners registered for the current verification.
     */
    public AdConfig2 taskQueue;

    /**
     * Event bus bound to the coroutine scope.
     */
    public EventBus jobRunner;

    /**
     * Listener bridging ad state updates to SDK callbacks.
     */
    public AdVerificationListener listener;

    /**
     * Coroutine scope used for async work.
     */
    public CoroutineScope scope;

    /**
     * Current adapter selection result.
     */
    public AdNetworkAdapter pendingRequest;

    /**
     * Current loaded ad adapter instance.
     */
    public AdNetworkHandler currentAd;

    /**
     * Constructs a BaseAdNetwork from a given MediationParams object.
     *
     * @param params The mediation parameters including ad object, SDK, format, and unit ID.
     */
    public BaseAdNetwork(MediationParams params) {
        // The ad object is held weakly, so this wrapper does not keep it alive.
        this.adObjectRef = new WeakReference<>((T) params.getAdObject());
        this.adFormat = params.getAdFormat();
        this.adSdk = params.getSdk();
        this.adUnitId = params.getMediationUnitId();
        taskQueue = new AdConfig2();
        // Each instance owns its own main scope and event bus. release() cancels the scope.
        scope = ScopeManager.INSTANCE.createMainScope();
        jobRunner = new EventBus(scope);
    }

    /**
     * Returns a VerificationStatus instantly based on early AdAnalysisResult.
     *
     * @param ad           The ad object.
     * @param adSDK        Ad SDK.
     * @param analysisResult The analysis result.
     * @return The verification status or null if no early decision is needed.
     */
    public final VerificationStatus getEarlyVerificationStatus(Object ad, AdSdk adSDK, AdAnalysisResult analysisResult) {
        // A null result, including the null that runAnalysis returns on failure, leaves the
        // decision to verifyAd.
        if (analysisResult == null) {
            return null;  // If no result, return null
        }

        // Only the three pre-check failures end verification early: they report not-verified and
        // return DO_NOT_WAIT.
        switch (analysisResult) {
            case MISSING_AD_NETWORK_UNIT_ID:
            case VERSION_MISMATCH:
            case UNSUPPORTED_AD_NETWORK:
                  if (listener != null) {
                      // The timestamp is wall-clock milliseconds at the moment of the report.
                      listener.onAdNotVerified(ad, adFormat, AnalysisResultMapper.toNotVerifiedReason(analysisResult), adSDK.getId(), adSDK.getName(), System.currentTimeMillis());
                  }
                return VerificationStatus.DO_NOT_WAIT;
            default:
                return null; // Return null if no early status applies
        }
    }

    @Override
    public VerificationStatus verifyAd(Object adInstance, String adUnitId, AdSdk adNetworkType, String displayName, String mediationCid, String adNetworkCid, String networkUnitId, Map<String, Object> mappedExtras, AdVerificationListener verificationListener) {
        // Any previous adapter, selection and listeners are released first. Every verification
        // therefore starts from an empty state.
        releaseResources();
        this.listener = verificationListener;
        taskQueue.addListener(new ActivityListener(verificationListener, null));
        AdAnalysisParameters params = AdAnalysisKt.createAdAnalysisParameters(adFormat, adInstance, adUnitId, displayName, mediationCid, adNetworkCid, networkUnitId, mappedExtras, adNetworkType);
        // The listener is passed as null so analyzeAd does not release again. Releasing again
        // would drop the listener registered just above.
        AdAnalysisResult analysisResult = analyzeAd(params, null);
        VerificationStatus earlyStatus = getEarlyVerificationStatus(adInstance, adNetworkType, analysisResult);

        if (earlyStatus != null) {
            return earlyStatus;
        }

        // An adapter was selected and took the loaded ad
        if (pendingRequest != null && currentAd != null) {
            // Both fields are set only when runAnalysis found an adapter. The returned status then
            // comes from that adapter's verification result.
            if (listener != null) {
                listener.onVerificationStarted(adInstance, adFormat, adNetworkType.getId(), adNetworkType.getName());
            }
            return AnalysisResultMapper.toVerificationStatus(analysisResult);
        }
        // Without a selected adapter the caller is told not to wait.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public AdAnalysisResult analyzeAd(AdAnalysisParameters params, AHAnalyzeListener analysisListener) {
        // Only a standalone analysis with its own listener resets state here; verifyAd has already
        // done so.
        if (analysisListener != null) {
            releaseResources();
            taskQueue.addListener(new ActivityListener(null, analysisListener));
        }
        // Checks are made in this order: unit id, SDK enabled, adapter version. The first failure
        // is reported and no adapter is selected.
        AdAnalysisResult preCheckResult = checkAdapterSupport(params);
        if (preCheckResult != null) {
            if (analysisListener != null) {
                analysisListener.onAdAnalyzed(preCheckResult, AdAnalysisKt.toAdIncidentInfo(params));
            }
            return preCheckResult;
        }
        return runAnalysis(params, analysisListener);
    }

    @Override
    public void verifyAdAsync(Object ad, String adUnitId, AdSdk adNetworkType, String displayName, String mediationCid, String adNetworkCid, String bidId, Map<String, Object> mediationExtras, AdQualityListener adQualityListener) {
        // The quality listener is attached only if verifyAd set a listener. The display is
        // forwarded either way.
        if (listener != null) {
            listener.setAdQualityListener(ad, adQualityListener);
        }
        onAdDisplayed(ad);
    }

    @Override
    public void destroy() {
        // Adapter resources go first, then the listener, queue, ad reference, event bus and scope.
        // taskQueue, jobRunner and scope are left null.
        releaseResources();
        if (listener != null) {
            listener.clear();
        }
        if (taskQueue != null) {
            taskQueue.clear();
        }
        taskQueue = null;
        adObjectRef.clear();
        if (jobRunner != null) {
            jobRunner.reset();
        }
        jobRunner = null;
        ScopeManager.INSTANCE.cancelScope(scope);
        scope = null;
    }

    @Override
    public void onAdDisplayed(Object adInstance) {
        // The listener queue is told of the display before the adapter is.
        taskQueue.notifyAdDisplayed();
        if (currentAd != null) {
            currentAd.onAdShown(adInstance);
        }
    }

    @Override
    public void setPayload(Object ad) {
    }

    @Override
    public void show() {
        if (currentAd != null) {
            currentAd.onResume();
        }
    }

    @Override
    public void onAdClosed(Object ad, AdFormat format) {
        if (currentAd != null) {
            currentAd.onAdClosed();
        }
    }

    @Override
    public void onAdClicked(Object ad, AdFormat format) {
        if (currentAd != null) {
            currentAd.onAdClicked();
        }
    }

    @Override
    public void pause() {
        if (currentAd != null) {
            currentAd.pause();
        }
    }

    @Override
    public AdResult getLoadResult() {
        if (currentAd != null) {
            return currentAd.getAdResult();
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getShowResult() {
        // This class always answers UNKNOWN here.
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void onStop2() {
        if (currentAd != null) {
            currentAd.onStop();
        }
    }

    public final AdAnalysisResult runAnalysis(AdAnalysisParameters parameters, AHAnalyzeListener listener) {
        // The network cid wins over the mediation cid when both are present.
        MediatorExtraData extraData = createAnalysisInfo(parameters.getAdObject(), parameters.getMediationUnitId(), parameters.getBidResponse());
        String cid = parameters.getAdNetworkCid() != null
                ? parameters.getAdNetworkCid()
                : parameters.getMediationCid();
        extraData.setCid(cid);
        // The extra data's adObject field holds the bid response. The ad itself stays in its weak
        // reference.
        extraData.setAdObject(parameters.getBidResponse());
        extraData.setMediaParams(parameters.getExtraData(),parameters.getAdFormat());
        extraData.setNetworkUnitId(parameters.getAdNetworkUnitId());
        extraData.setAdNetworkSdk(parameters.getAdNetworkSdk());
        runMediationChain(parameters.getAdObject(), extraData);
        // A failed selection is reported as INVALID_AD_OBJECT to the listener, and null is
        // returned.
        if (pendingRequest == null) {
            notifyInvalidAd(parameters, listener);
            return null;
        }
        currentAd = pendingRequest.getHandler();
        if (currentAd == null) {
            notifyInvalidAd(parameters, listener);
            return null;
        } else {
            // The adapter receives the selection's referent before its verification result is
            // read.
            currentAd.onAdLoaded(pendingRequest.getReferent());
            return AnalysisResultMapper.toAnalysisResult(currentAd.getVerificationStatus());
        }
    }

    /**
     * Notifies the provided listener that the ad object was invalid or could not be processed.
     *
     * @param parameters            The ad analysis parameters.
     * @param analysisListener      The listener to notify.
     */
    public final void notifyInvalidAd(AdAnalysisParameters parameters, AHAnalyzeListener analysisListener) {
        if (analysisListener != null) {
            analysisListener.onAdAnalyzed(AdAnalysisResult.INVALID_AD_OBJECT, AdAnalysisKt.toAdIncidentInfo(parameters));
        }
    }

    /**
     * Overridable method to create an `MediatorExtraData` instance.
     *
     * @param adObject          The ad object.
     * @param mediationUnitId   Mediation unit ID.
     * @param bidResponse       The bid response; unused here.
     * @return An configured `MediatorExtraData`.
     */

    public MediatorExtraData createAnalysisInfo(Object adObject, String mediationUnitId, Object bidResponse) {
        return new MediatorExtraData(adSdk, adObject, adFormat, mediationUnitId);
    }

    /**
     * Creates an `AdNetworkParams` instance used during the ad loading and verification flow.
     *
     * @param adObject  The current ad object being verified.
     * @param extraData The encapsulated ad data holder.
     * @return A structured `AdNetworkParams` instance.
     */
    public final AdNetworkParams createAdContext(Object adObject, MediatorExtraData extraData) {
        return new AdNetworkParams(
                taskQueue,
                extraData,
                adObject,
                jobRunner,
                null,
                null
        );
    }

    /**
     * Selects an adapter in at most five attempts. Each redirect passes its config and adapted
     * version on to the next attempt. If all five ask to redirect, the fifth selection is kept.
     */
    public void runMediationChain(Object adObject, MediatorExtraData extraData) {
        String nextAdaptedVersion = null;
        ScarBiddingRedirectData redirectData = null;
        // Selects an adapter, retrying up to five times while the result asks for a redirect
        for (int i = 1; i <= 5; i++) {
            // The previous selection is destroyed before a new one is made, so at most one is
            // live.
            releaseLoader();
            AdNetworkParams adNetworkParams = createAdContext(adObject, extraData);
            adNetworkParams.setAdListenerHolder(redirectData);
            if (nextAdaptedVersion != null) {
                adNetworkParams.setAdUnitKey(nextAdaptedVersion);
            }
            pendingRequest = AdNetworkSelector.INSTANCE.createAdapter(adNetworkParams);
            redirectData = AdRequestFactory.findAdConfig(pendingRequest);
            if (redirectData != null && redirectData.consumeRedirectPending()) {
                // After a redirect, the next attempt sees network SDK NONE together with the
                // redirect data.
                extraData.setAdNetworkSdk(AdSdk.NONE);
                nextAdaptedVersion = redirectData.getAdapterName();
            } else {
                break;
            }
        }
    }

    /**
     * Releases the current adapter selection if available.
     */
    public final void releaseLoader() {
        if (pendingRequest != null) {
            pendingRequest.release();
            pendingRequest = null;
        }
    }

    /**
     * Releases listener and internal adapter resources.
     */
    public void releaseResources() {
        // Unlike release(), this keeps the scope, event bus and queue object, so the instance can
        // verify again.
        if (listener != null) {
            listener.clear();
        }
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (currentAd != null) {
            currentAd.release();
            currentAd = null;
        }
        releaseLoader();
    }

    /**
     * Validates the ad network unit ID, SDK support and adapter version.
     *
     * @param parameters The AdAnalysisParameters containing ad info.
     * @return An early analysis result, or null to continue the analysis.
     */
    public AdAnalysisResult checkAdapterSupport(AdAnalysisParameters parameters) {
        // A null or empty network unit id fails before the SDK or version is checked.
        if (TextUtils.isEmpty(parameters.getAdNetworkUnitId())) {
            return AdAnalysisResult.MISSING_AD_NETWORK_UNIT_ID;
        }
        AdSdk adNetworkSdk = parameters.getAdNetworkSdk();
        if (!AdConfigManager.getDefaultInstance().isSdkEnabled(adNetworkSdk)) {
            return AdAnalysisResult.UNSUPPORTED_AD_NETWORK;
        }
        if (AdapterVersionRegistry.INSTANCE.getAdapterStatus(adNetworkSdk) == AdapterStatus.VERSION_MISMATCH) {
            return AdAnalysisResult.VERSION_MISMATCH;
        }
        return null;
    }
}
