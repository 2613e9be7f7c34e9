/*
 * Routes every ad the mediation hands over to one analyser per ad object and format. analyzeAd and
 * the deprecated verifyAd create or reuse it through analyzerFor, which registers it in
 * directMediationAdReferences. The display, close, click and deprecated onDisplayAd calls look the
 * analyser up in that registry and do nothing when none is registered, so analysis must be started
 * before them. removeAd, removeBannerViews and removeAllViews drop entries from the same registry;
 * initializeSDK is the only writer of the mediationIntegrated flag.
 */
package com.mibefen.sdk.adapter

import android.content.Context
import android.view.ViewGroup
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import p.haeg.mediation.AdVerificationListener
import p.haeg.mediation.AdVerifier
import p.haeg.mediation.AdViewRegistry
import p.haeg.mediation.AdapterVersionRegistry
import p.haeg.mediation.AnalyzeListenerWrapper
import p.haeg.mediation.BannerMediationParams
import p.haeg.mediation.GenericAdapter
import p.haeg.mediation.InterstitialMediationParams
import p.haeg.mediation.MediationAdapter
import p.haeg.mediation.RewardedMediationParams
import p.haeg.mediation.MediationParams
import p.haeg.mediation.toAdIncidentInfo
import java.util.Collections
import java.util.WeakHashMap

/**
 * The SDK as a direct-mediation adapter (MibeFen.useAsDirectMediation): the mediation hands each
 * ad over, one analyser per ad and format judges it (a BaseAdNetwork, or for native ads an
 * AbstractAdAnalyzer), and the ad's state is read back from the analysers registered here.
 */
class AdQualityAdapterManager : CustomMediationAdapter {

    /**
     * Volatile so a check on another thread sees the write made in initializeSDK; it only ever
     * goes from false to true.
     */
    @Volatile
    private var mediationIntegrated = false

    /**
     * The analysers of the ads handed over, by ad object and format.
     */
    val directMediationAdReferences = AdViewRegistry<AdVerifier>()

    /**
     * True once a mediation started the SDK through this adapter.
     */
    fun isMediationIntegrated(): Boolean = mediationIntegrated

    override fun initializeSDK(
        context: Context,
        mibeFenConfiguration: AHSdkConfiguration,
        listener: OnMibeFenInitializationCompleteListener?
    ) {
        // Set before initialization starts, so it stays true even if initialization then fails.
        mediationIntegrated = true
        MibeFen.initialize(context, mibeFenConfiguration, listener)
    }

    override fun isMibeFenReady(): Boolean = MibeFen.isInitialized()

    override fun getAdapterVersion(): String = ADAPTER_VERSION

    override fun setAdapterMismatchInfoListener(completion: AdapterMismatchListener?) {
        // A null completion skips the registry call entirely.
        completion?.let { AdapterVersionRegistry.setMismatchListener(it) }
    }

    override fun analyzeAd(parameters: AdAnalysisParameters, analyzeListener: AHAnalyzeListener) {
        val adObject = parameters.adObject
            ?: return analyzeListener.onAdAnalyzed(AdAnalysisResult.INVALID_AD_OBJECT, parameters.toAdIncidentInfo())
        val analyzer = analyzerFor(adObject, parameters.adFormat, parameters.adNetworkSdk, parameters.mediationUnitId)
        // A second analyzeAd for the same ad and format reuses the registered analyser rather than
        // making a new one.
        analyzer.analyzeAd(parameters, AnalyzeListenerWrapper(analyzeListener))
    }

    @Deprecated("Replaced by analyzeAd(AdAnalysisParameters, AHAnalyzeListener).")
    override fun verifyAd(
        adObject: Any?,
        adFormat: AdFormat,
        adContent: String,
        networkId: Int,
        mediationUnitId: String,
        adNetworkUnitId: String,
        mediationCid: String,
        adNetworkCid: String,
        extraData: Map<String, Any?>,
        mediationCallback: AdQualityListener
    ): VerificationStatus {
        // Returns without calling mediationCallback, so a null ad gets no quality callback at all.
        adObject ?: return VerificationStatus.DO_NOT_WAIT
        val adNetworkSdk = AdSdk.valueFrom(networkId)
        // A fresh QualityListeners per call, holding only this ad's mediationCallback.
        val listener = QualityListeners()
        listener.setAdQualityListener(adObject, mediationCallback)
        return analyzerFor(adObject, adFormat, adNetworkSdk, mediationUnitId).verifyAd(
            adObject, mediationUnitId, adNetworkSdk, adContent, mediationCid, adNetworkCid,
            adNetworkUnitId, extraData, listener
        )
    }

    @Deprecated("Synchronous state checking is deprecated.")
    override fun getAdState(adFormat: AdFormat, instance: Any?): AdStateResult {
        // A null instance is UNKNOWN without a registry lookup.
        instance ?: return AdStateResult.UNKNOWN
        return directMediationAdReferences.getResult(instance, adFormat).getAdState()
    }

    @Deprecated("Replaced by onAdDisplayed(adObject, adFormat).")
    override fun onDisplayAd(
        adObject: Any?,
        adFormat: AdFormat,
        adContent: String,
        networkId: Int,
        mediationUnitId: String,
        adNetworkUnitId: String,
        mediationCid: String,
        adNetworkCid: String,
        extraData: Map<String, Any?>,
        mediationCallback: AdQualityListener
    ) {
        adObject ?: return
        // Only ads handed over before through verifyAd or analyzeAd have an analyser; any other ad
        // is silently skipped.
        directMediationAdReferences.getAdByView(adFormat, adObject)?.verifyAdAsync(
            adObject, mediationUnitId, AdSdk.valueFrom(networkId), adContent, mediationCid,
            adNetworkCid, adNetworkUnitId, extraData, mediationCallback
        )
    }

    override fun removeAd(adObject: Any?, adFormat: AdFormat) {
        directMediationAdReferences.unregister(adFormat, adObject)
    }

    override fun onAdDisplayed(adObject: Any?, adFormat: AdFormat) {
        adObject ?: return
        directMediationAdReferences.getAdByView(adFormat, adObject)?.onAdDisplayed(adObject)
    }

    override fun onAdClosed(adObject: Any?, adFormat: AdFormat) {
        adObject ?: return
        directMediationAdReferences.getAdByView(adFormat, adObject)?.onAdClosed(adObject, adFormat)
    }

    override fun onAdClicked(adObject: Any?, adFormat: AdFormat) {
        adObject ?: return
        directMediationAdReferences.getAdByView(adFormat, adObject)?.onAdClicked(adObject, adFormat)
    }

    fun removeBannerViews(views: List<ViewGroup>) {
        directMediationAdReferences.unregisterViews(views)
    }

    fun removeAllViews() {
        directMediationAdReferences.releaseAll()
    }

    /**
     * The analyser of this ad and format, made and registered on first use.
     */
    private fun analyzerFor(adObject: Any, adFormat: AdFormat, adNetworkSdk: AdSdk, mediationUnitId: String?): AdVerifier {
        // Lookup is by format as well as object, so the same object handed over as INTERSTITIAL
        // and then as REWARDED gets two separate analysers.
        directMediationAdReferences.getAdByView(adFormat, adObject)?.let { return it }
        // The analyser keeps the network and mediation unit id of the first call; later calls for
        // the same ad and format reuse it with those values.
        val params = MediationParams(adNetworkSdk, adObject, null, null, null, mediationUnitId)
        params.adFormat = adFormat
        val analyzer: AdVerifier = when (adFormat) {
            AdFormat.INTERSTITIAL -> InterstitialMediationParams(params)
            // Both rewarded formats share one analyser type; a format not listed here falls to
            // GenericAdapter.
            AdFormat.REWARDED, AdFormat.REWARDED_INTERSTITIAL -> RewardedMediationParams(params)
            AdFormat.BANNER -> BannerMediationParams(params)
            AdFormat.NATIVE -> MediationAdapter(params)
            else -> GenericAdapter(params)
        }
        directMediationAdReferences.register(adFormat, adObject, analyzer)
        return analyzer
    }

    /**
     * The deprecated path's listener: keeps each ad's AdQualityListener and tells it the verdicts.
     */
    private class QualityListeners : AdVerificationListener {
        /**
         * Weak keys let an entry go once the ad object is otherwise unreachable; the synchronized
         * wrapper lets verdicts and listener changes come from different threads.
         */
        private val qualityListeners: MutableMap<Any, AdQualityListener> =
            Collections.synchronizedMap(WeakHashMap())

        /**
         * Not-verified and started events are ignored; only quality changes reach the mediation's
         * callback.
         */
        override fun onAdNotVerified(
            ad: Any?, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason,
            adNetworkId: Int, adNetworkName: String?, timestamp: Long
        ) = Unit

        override fun onVerificationStarted(ad: Any?, adFormat: AdFormat, adNetworkId: Int, adNetworkName: String?) = Unit

        override fun onAdQualityChanged(ad: Any?, adFormat: AdFormat, adResult: AdResult) {
            ad ?: return
            // Dropped when no listener is set for this ad, or after its entry was cleared.
            qualityListeners[ad]?.onAdQualityChanged(ad, adFormat, adResult)
        }

        override fun setAdQualityListener(ad: Any?, listener: AdQualityListener?) {
            ad ?: return
            // A null listener removes the ad's entry instead of storing null.
            if (listener == null) qualityListeners.remove(ad) else qualityListeners[ad] = listener
        }

        override fun clear() {
            qualityListeners.clear()
        }
    }

    private companion object {
        /**
         * Reported by getAdapterVersion.
         */
        const val ADAPTER_VERSION = "2.30.0"
    }
}
