/*
 * Defines an ad adapter contract whose default methods hand off to `Helpers`, which takes the
 * adapter as an explicit `self` and reads or replaces its mutable properties. Loading runs from
 * `setupAdProvider` into `loadWithRetries`, which resets the adapter, builds `AdNetworkParams`
 * through `createAdapter` and asks `AdNetworkSelector` for a network adapter, looping while that
 * adapter reports a pending redirect. Other helpers build the result holder from `adData`, create
 * config lazily and forward activate and deactivate. These properties are shared state, so helpers
 * that read `adData` or `adResult` see nulls before loading and after release.
 */
package p.haeg.mediation

import android.text.TextUtils
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import kotlinx.coroutines.CoroutineScope

interface AdAdapter<T : Any> : AdController3 {

    var analysisParameters: AdAnalysisParameters?
    var adData: AdNetworkAdapter?
    var adResult: AdResultHolder<T>?
    var eventHandler: DataEnricher3?
    var mediatorData: MediationParams?
    var adNetworkParams: AdConfigHolder?
    val adPresenter: AdConfig2?
    val scope: CoroutineScope
    val eventBus: EventBus
    /**
     * Runs the redirect-following load, so one call may create up to five network adapters in
     * turn.
     */
    fun setupAdProvider(
        ad: Any,
        mediatorExtraData: MediatorExtraData,
        adAdapterName: String? = null
    ) {
        Helpers.loadWithRetries(this, ad, mediatorExtraData, adAdapterName)
    }

    /**
     * `loadWithRetries` calls this once per attempt, so an override changes what each attempt
     * hands to `AdNetworkSelector`.
     */
    fun createAdapter(
        ad: Any,
        mediatorExtraData: MediatorExtraData,
        adNetworkAdapterName: String?
    ): AdNetworkParams = Helpers.createNetworkParams(this, ad, mediatorExtraData, adNetworkAdapterName)
    /**
     * These do nothing by default, but `notifyAdLoaded` calls `releaseAd` before forwarding a new
     * ad, and `loadWithRetries` calls `resetAdapter` before every attempt, so implementations put
     * their cleanup here.
     */
    fun releaseAd() {}
    fun resetAdapter() {}


    object Helpers {
        fun <T : Any> resolveAdResult(self: AdAdapter<T>): AdResult? {
            // Replaces any earlier holder on every call; if `adData` is null, the holder gets null
            // details and a null referent.
            self.adResult = AdResultHolder(
                self.adData?.nativeDetails,
                self.adData?.referent,
                self.eventHandler,
                self.eventBus,
                null,
                self.adPresenter
            )
            return self.adResult?.resolve()
        }

        fun <T : Any> analyzeAdParameters(
            self: AdAdapter<T>,
            adParameters: AdAnalysisParameters
        ): AdAnalysisResult? {
            // Checks run in order and the first failure wins: an empty unit id returns
            // MISSING_AD_NETWORK_UNIT_ID even when the SDK is also disabled. Null means all three
            // checks passed.
            if (TextUtils.isEmpty(adParameters.adNetworkUnitId)) {
                return AdAnalysisResult.MISSING_AD_NETWORK_UNIT_ID
            }
            val adSdk = adParameters.adNetworkSdk
            if (!AdConfigManager.getDefaultInstance().isSdkEnabled(adSdk)) {
                return AdAnalysisResult.UNSUPPORTED_AD_NETWORK
            }
            if (AdapterVersionRegistry.getAdapterStatus(adSdk) == AdapterStatus.VERSION_MISMATCH) {
                return AdAnalysisResult.VERSION_MISMATCH
            }
            return null
        }

        fun <T : Any> createNetworkParams(
            self: AdAdapter<T>,
            ad: Any,
            mediatorExtraData: MediatorExtraData,
            s: String?
        ): AdNetworkParams {
            val adNetworkParams: AdNetworkParams = AdNetworkParams(
                self.adPresenter,
                mediatorExtraData,
                ad,
                self.eventBus,
                self.mediatorData?.publisherEvents,
                self.mediatorData?.bidding
            )

            // A null adapter name becomes an empty key.
            adNetworkParams.adUnitKey = s ?: ""
            return adNetworkParams
        }


        fun <T : Any> analyze(
            self: AdAdapter<T>,
            adDataParams: AdAnalysisParameters,
            listener: AHAnalyzeListener?
        ) {
            // The parameters are stored even when there is no presenter, but then no listener is
            // registered.
            self.analysisParameters = adDataParams
            val presenter = self.adPresenter ?: return
            val activityListener = ActivityListener(listener = listener)
            presenter.addListener(activityListener)
        }

        fun <T : Any> notifyAdLoaded(self: AdAdapter<T>, ad: T) {
            // The previous ad is released before the loader and the bus learn of the new one.
            self.releaseAd()
            self.adData?.nativeDetails?.loader?.onAdLoaded(ad)
            self.eventBus.publish(AdEvent.ON_AD_LOADED, ad)

        }

        fun <T : Any> emptyRelease(self: AdAdapter<T>) = Unit
        fun <T : Any> emptyAdLoaded(self: AdAdapter<T>, ad: Any?) = Unit
        fun <T : Any> loadWithRetries(
            self: AdAdapter<T>,
            ad: Any,
            mediatorExtraData: MediatorExtraData,
            s: String?
        ) {
            // The first attempt uses the caller's name, and each redirect uses up one attempt; if
            // all five report a redirect, the loop ends with the fifth adapter kept in `adData`.
            val maxRetries = 5
            var currentRetry = 1
            var currentAdLoadResult: ScarBiddingRedirectData? = null
            var currentAdName: String? = s
            // Loads again while the loaded ad asks to be redirected to another adapter
            while (currentRetry <= maxRetries) {
                self.resetAdapter()
                val adNetworkParams = self.createAdapter(ad, mediatorExtraData, currentAdName)
                // This is null on the first attempt; later attempts carry the redirect data that
                // caused them.
                adNetworkParams.adListenerHolder = currentAdLoadResult
                self.adData = AdNetworkSelector
                    .createAdapter(adNetworkParams)
                val pendingRedirectData = self.adData.findAdConfig()
                // Another attempt starts only when redirect data exists and
                // `consumeRedirectPending` returns true; otherwise the current adapter is kept.
                if (pendingRedirectData != null && pendingRedirectData.consumeRedirectPending()) {
                    // The shared `mediatorExtraData` is changed here, so every later attempt and
                    // later reader sees AdSdk.NONE.
                    mediatorExtraData.setAdNetworkSdk(AdSdk.NONE)
                    currentAdLoadResult = pendingRedirectData
                    currentAdName = pendingRedirectData.adapterName
                    currentRetry++
                    continue
                }
                break
            }

        }

        fun <T : Any> isAdDataMissing(self: AdAdapter<T>): Boolean {
            return self.adData == null
        }

        fun <T : Any> ensureConfig(self: AdAdapter<T>) {
            // The config is built once; an existing holder is kept as it is.
            if (self.adNetworkParams != null) return
            val config = FeaturesParams(
                self.eventBus,
                self.scope,
                self.analysisParameters?.adNetworkSdk ?: AdSdk.NONE,
                emptyList(),
                AdFormat.NATIVE,
                self.mediatorData?.sdk ?: AdSdk.NONE,
                null,
            )
            self.adNetworkParams = AdConfigHolder(config)
        }

        fun <T : Any> getResultOrUnknown(self: AdAdapter<T>): AdResult {
            // Before any result holder exists, or after `releaseAll`, the caller gets an UNKNOWN
            // result instead of null.
            return self.adResult?.currentResult() ?: AdResult(AdStateResult.UNKNOWN)
        }

        fun <T : Any> noValue(self: AdAdapter<T>): Nothing? = null
        fun <T : Any> noOtherValue(self: AdAdapter<T>): Nothing? = null
        fun <T : Any> activateResult(self: AdAdapter<T>) {
            self.adResult?.activate()
        }

        fun <T : Any> deactivateResult(self: AdAdapter<T>) {
            self.adResult?.deactivate()
        }

        fun <T : Any> releaseAdData(self: AdAdapter<T>) {
            // The adapter is released before its reference is dropped, so calling this again does
            // nothing.
            self.adData?.release()
            self.adData = null
        }

        fun <T : Any> releaseAll(self: AdAdapter<T>) {
            // `adData` is not cleared here; `releaseAdData` handles it.
            self.adPresenter?.clear()
            self.eventBus.reset()
            self.adNetworkParams?.release()
            self.adNetworkParams = null
            self.adResult?.release()
            self.adResult = null
            self.eventHandler = null
            self.resetAdapter()
            self.analysisParameters = null
            self.mediatorData = null
        }
    }

}
