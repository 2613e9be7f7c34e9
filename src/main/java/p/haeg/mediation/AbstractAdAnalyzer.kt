/*
 * Adapts a native ad to the AdAdapter and AdVerifier contracts, delegating nearly every operation
 * to Helpers and passing this instance to them. The mutable properties adResult, adData,
 * eventHandler, adNetworkParams and analysisParameters are state held per instance, and scope and
 * eventBus are created once per instance. analyzeAd is the main path: it starts analysis and
 * returns early if runAnalysis gives a result. Otherwise it reports the native ad, rejects an
 * invalid ad object and finally resolves the show result. Subclasses can replace runAnalysis,
 * reportNativeAd and isInvalidAdObject.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import p.haeg.mediation.AdAdapter.Helpers
import kotlinx.coroutines.CoroutineScope

open class AbstractAdAnalyzer<T : Any>(
    protected open var mediationParams: MediationParams?,
) : AdAdapter<T>, AdVerifier {

    override var adResult: AdResultHolder<T>? = null
    override var adData: AdNetworkAdapter? = null
    override var eventHandler: DataEnricher3? = null
    override var adNetworkParams: AdConfigHolder? = null
    /**
     * Property initializers run in declaration order, so scope must stay above eventBus, which is
     * built on it.
     */
    override val scope: CoroutineScope = ScopeManager.createBackgroundScope()
    override val eventBus: EventBus = EventBus(scope)
    override val adPresenter = AdConfig2()
    override var analysisParameters: AdAnalysisParameters? = null

    /**
     * Runs on every construction and writes SUCCESS_INIT for NATIVE into the shared
     * interstitialInstances registry; repeated constructions write the same value again.
     */
    init {
        AdFormatRegistry.interstitialInstances[AdFormat.NATIVE] = IntegrationStatus.SUCCESS_INIT
    }

    /**
     * No synchronous verification happens here: every call returns DO_NOT_WAIT whatever the
     * arguments, and mediationEvent is never invoked.
     */
    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: MutableMap<String, Any?>?,
        mediationEvent: AdVerificationListener,
    ): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun destroy() = Helpers.releaseAll(this)


    fun startAnalysis(
        parameters: AdAnalysisParameters,
        listener: AHAnalyzeListener?,
    ) = Helpers.analyze(this, parameters, listener)


    /**
     * The display, close and click callbacks, and verifyAdAsync below, do nothing in this class; a
     * subclass that needs them must override them.
     */
    override fun onAdDisplayed(ad: Any) = Unit
    override fun onAdClosed(adObject: Any, adFormat: AdFormat) = Unit

    override fun verifyAdAsync(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: MutableMap<String, Any?>?,
        displayMediationEvent: AdQualityListener?,
    ) = Unit

    override fun setupAdProvider(
        adObject: Any,
        extraData: MediatorExtraData,
        adUnitId: String?,
    ) = Helpers.loadWithRetries(this, adObject, extraData, adUnitId)

    /**
     * Reads and writes pass straight through to mediationParams, so a subclass override of
     * mediationParams also changes what this returns.
     */
    override var mediatorData: MediationParams?
        get() = mediationParams
        set(value) {
            mediationParams = value
        }

    override fun resetAdapter() = Helpers.releaseAdData(this)

    /**
     * The listener is called at most once in this method. If runAnalysis returns non-null, that
     * result goes to the listener and is returned. If it returns null and the ad object is
     * invalid, INVALID_AD_OBJECT is reported and returned. Otherwise getShowResult runs only for
     * its effects and null is returned, without a listener call.
     */
    override fun analyzeAd(
        data: AdAnalysisParameters,
        listener: AHAnalyzeListener?,
    ): AdAnalysisResult? {
        startAnalysis(data, listener)
        val result = runAnalysis(data)
        if (result != null) {
            listener?.onAdAnalyzed(result, data.toAdIncidentInfo())
            return result
        }

        runSafely {
            // The object comes from the stored analysisParameters, not from data, and the cast to
            // T is unchecked because T is erased.
            val adObject = analysisParameters?.adObject as T
            reportNativeAd(adObject)
        }

        // This check comes after reporting, so reportNativeAd has already run even when the ad
        // object proves invalid.
        if (isInvalidAdObject()) {
            listener?.onAdAnalyzed(
                AdAnalysisResult.INVALID_AD_OBJECT,
                data.toAdIncidentInfo()
            )
            return AdAnalysisResult.INVALID_AD_OBJECT
        }

        getShowResult()
        return null
    }

    /**
     * A non-null return short-circuits analyzeAd before the native ad is reported.
     */
    protected open fun runAnalysis(parameters: AdAnalysisParameters): AdAnalysisResult? =
        Helpers.analyzeAdParameters(this, parameters)


    override fun createAdapter(
        adObject: Any,
        extraData: MediatorExtraData,
        adUnitId: String?,
    ): AdNetworkParams = Helpers.createNetworkParams(this, adObject, extraData, adUnitId)

    override fun show() = Helpers.activateResult(this)

    override fun onAdClicked(adObject: Any, adFormat: AdFormat) = Unit

    /**
     * The cast to T is unchecked, so an object of the wrong type is not rejected here.
     */
    override fun setPayload(adObject: Any) = Helpers.notifyAdLoaded(this, adObject as T)

    override fun getLoadResult(): AdResult = Helpers.getResultOrUnknown(this)

    /**
     * Builds extra data from the stored analysisParameters and hands it to setupAdProvider only
     * when those parameters carry an ad object. The cid prefers the network cid over the mediation
     * cid, and the sdk falls back to AdSdk.NONE. The loaded notification at the end runs even when
     * analysisParameters is null.
     */
    protected open fun reportNativeAd(nativeAd: T) {
        analysisParameters?.let { params ->
            val adSdk = mediatorData?.sdk ?: AdSdk.NONE
            val data = MediatorExtraData(adSdk, params.adObject, AdFormat.NATIVE, params.adNetworkUnitId
            ).apply {
                cid = params.adNetworkCid ?: params.mediationCid
                bidResponse = params.bidResponse
                setMediaParams(params.extraData, params.adFormat)
                networkUnitId = params.adNetworkUnitId
                adNetworkSdk = params.adNetworkSdk
            }
            params.adObject?.let { setupAdProvider(it, data, null) }
        }
        Helpers.notifyAdLoaded(this, nativeAd)
    }

    override fun getShowResult(): AdResult? = Helpers.resolveAdResult(this)

    protected open fun isInvalidAdObject() = Helpers.isAdDataMissing(this)

    override fun pause() = Helpers.deactivateResult(this)
    override fun releaseAd() = Helpers.emptyRelease(this)
    override fun getAdUnitId(): String? = Helpers.noValue(this)
    override fun getAdObject(): Any? = Helpers.noOtherValue(this)
    override fun onStop2() = Helpers.ensureConfig(this)
}
