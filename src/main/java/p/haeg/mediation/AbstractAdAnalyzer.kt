package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import kotlinx.coroutines.CoroutineScope

open class AbstractAdAnalyzer<T>(
    protected open var mediationParams: MediationParams?,
) : AdAdapter<T>, AdAnalyzer, AdLifecycle {

    private var adCallback: AdResultHolder<T>? = null
    private var eventSink: AdLoadResult2? = null
    private var loaderCallback: DataEnricher3? = null
    private var eventTracker: AdAdapterWrapper? = null
    private var scope: CoroutineScope = ScopeManager.createBackgroundScope()
    /**
     * Built from getScope(), which is why scope is declared above this property.
     */
    private val recorder: EventBus = EventBus(getScope())
    private val stateTracker = AdConfig2()
    private var analysisParameters: AdAnalysisParameters? = null

    init {
        // Every construction marks the native format as initialised in the shared registry.
        AdFormatRegistry.interstitialInstances[AdFormat.NATIVE] = IntegrationStatus.SUCCESS_INIT
    }

    /**
     * Always returns without waiting, whatever the arguments.
     */
    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: MutableMap<String, out Any?>?,
        mediationEvent: MediationEvent,
    ): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun destroy() = Helpers.destroy(this)

    override fun setAnalysisParameters(parameters: AdAnalysisParameters?) {
        this.analysisParameters = parameters
    }

    override fun getAnalysisParameters(): AdAnalysisParameters? = analysisParameters


    override fun startAnalysis(
        parameters: AdAnalysisParameters,
        listener: AHAnalyzeListener?,
    ) = Helpers.startAnalysis(this, parameters, listener)


    override fun releaseAd(ad: Any) = Unit
    override fun trackAdShown(adObject: Any, adFormat: AdFormat) = Unit

    override fun reportAdQuality(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: MutableMap<String, out Any?>?,
        displayMediationEvent: AdQualityListener?,
    ) = Unit

    override fun setupAdProvider(
        adObject: Any,
        extraData: MediatorExtraData,
        adUnitId: String?,
    ) = Helpers.setupAdProvider(this, adObject, extraData, adUnitId)

    override fun setAdData(adData: AdLoadResult2?) {
        this.eventSink = adData
    }

    override fun getAdData(): AdLoadResult2? {
        return this.eventSink
    }

    override fun setAdResult(adResult: AdResultHolder<T>?) {
        this.adCallback = adResult
    }

    override fun getAdResult(): AdResultHolder<T>? {
        return this.adCallback
    }

    override fun setEventHandler(handler: DataEnricher3?) {
        this.loaderCallback = handler
    }

    override fun getEventHandler(): DataEnricher3? {
        return this.loaderCallback
    }

    override fun getAdNetworkParams(): AdAdapterWrapper? {
        return this.eventTracker
    }

    override fun setAdNetworkParams(config: AdAdapterWrapper?) {
        this.eventTracker = config
    }

    override fun setMediatorData(data: MediationParams?) {
        this.mediationParams = data
    }

    override fun getMediatorData(): MediationParams? {
        return this.mediationParams
    }

    override fun resetAdapter() = Helpers.resetAdapter(this)

    /**
     * Order matters: startAnalysis prepares state before runAnalysis, and a non-null result
     * short-circuits so the ad is neither reported nor checked.
     */
    override fun analyzeAd(
        data: AdAnalysisParameters,
        listener: AHAnalyzeListener?,
    ): AdAnalysisResult? {
        startAnalysis(data, listener)
        val result = runAnalysis(data)
        if (result != null) {
            listener?.onAdAnalyzed(result, AnalysisInfoFactory.createInfo(data))
            return result
        }

        // Reporting is wrapped so a failure there does not prevent the invalid-object check below.
        runSafely {
            // Unchecked cast: the object is only assumed to be T, and a null analysis parameter
            // yields a null cast.
            val adObject = getAnalysisParameters()?.adObject as T
            reportNativeAd(adObject)
        }

        // The listener gets the invalid result before the caller does; on a valid object no
        // listener call is made and null is returned.
        if (isInvalidAdObject()) {
            listener?.onAdAnalyzed(
                AdAnalysisResult.INVALID_AD_OBJECT,
                AnalysisInfoFactory.createInfo(data)
            )
            return AdAnalysisResult.INVALID_AD_OBJECT
        }

        // The show result is requested for its side effects; its value is discarded.
        getShowResult()
        return null
    }

    protected open fun runAnalysis(parameters: AdAnalysisParameters): AdAnalysisResult? =
        Helpers.runAnalysis(this, parameters)


    override fun createAdapter(
        adObject: Any,
        extraData: MediatorExtraData,
        adUnitId: String?,
    ): AdNetworkParams = Helpers.createAdapter(this, adObject, extraData, adUnitId)

    override fun show() = Helpers.show(this)

    override fun trackAdFailed(adObject: Any, adFormat: AdFormat) = Unit

    override fun setPayload(adObject: Any) = Helpers.setPayload(this, adObject)

    override fun getLoadResult(): AdResult = Helpers.getLoadResult(this)

    /**
     * The adapter is built from the stored analysis parameters, not from nativeAd; if none are
     * set, only the helper report runs.
     */
    protected open fun reportNativeAd(nativeAd: T) {
        getAnalysisParameters()?.let { params ->
            val adSdk = getMediatorData()?.getSdk() ?: AdSdk.NONE
            val data = MediatorExtraData(adSdk, params.adObject, AdFormat.NATIVE, params.adNetworkUnitId
            ).apply {
                // Network cid takes precedence over mediation cid.
                cid = params.adNetworkCid ?: params.mediationCid
                bidResponse = params.bidResponse
                setExtras(params.extraData, params.adFormat)
                adNetworkUnitId = params.adNetworkUnitId
                adNetworkSdk = params.adNetworkSdk
            }
            createAdapter(params.adObject, data)
        }
        Helpers.reportNativeAd(this, nativeAd)
    }

    override fun getShowResult(): AdResult = Helpers.getShowResult(this)

    override fun getAdPresenter(): AdConfig2 = stateTracker

    protected open fun isInvalidAdObject() = Helpers.isInvalidAdObject(this)

    override fun pause() = Helpers.pause(this)
    override fun releaseAd() = Helpers.releaseAd(this)
    override fun getAdUnitId(): Nothing? = Helpers.getAdUnitId(this)
    override fun getAdObject(): Nothing? = Helpers.getAdObject(this)
    override fun getScope(): CoroutineScope = scope
    override fun getEventBus(): EventBus = recorder
    override fun onStop2() = Helpers.onStop2(this)
}
