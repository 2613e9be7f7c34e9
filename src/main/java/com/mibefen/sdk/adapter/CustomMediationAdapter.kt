package com.mibefen.sdk.adapter

import android.content.Context
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import kotlin.ReplaceWith

/**
 * The `CustomMediationAdapter` interface defines the contract for mediation adapters that facilitate
 * the verification and management of advertisements within the MibeFen SDK. This interface
 * provides methods for initializing the SDK, verifying ads, displaying ads, removing ads, and
 * checking the SDK's readiness.
 */
interface CustomMediationAdapter {

    /**
     * Initializes the SDK with necessary configurations and callbacks.
     *
     * @param context The context used for SDK initialization.
     * @param mibeFenConfiguration The configuration object containing settings for the MibeFen SDK.
     * @param listener The listener that will be invoked when the SDK initialization is complete.
     */
    fun initializeSDK(
        context: Context,
        mibeFenConfiguration: AHSdkConfiguration,
        listener: OnMibeFenInitializationCompleteListener?
    )

    /**
     * Checks if the MibeFen SDK is ready for use.
     *
     * @return `true` if the SDK is ready, `false` otherwise.
     */
    fun isMibeFenReady(): Boolean

    /**
     * Retrieves the current version of the adapter.
     *
     * @return A string representing the version.
     */
    fun getAdapterVersion(): String

    /**
     * Sets a listener to be notified when there is a mismatch between the adapter version provided by the integrator
     * and the version expected by the MibeFen SDK.
     *
     * @param completion An instance of [AdapterMismatchListener] that will be called with details of the mismatch.
     */
    fun setAdapterMismatchInfoListener(completion: AdapterMismatchListener?)

    /**
     * Analyzes an ad asynchronously; the result is delivered to [analyzeListener].
     *
     * @param parameters The parameters containing ad details.
     * @param analyzeListener The listener that will receive the assessment result.
     */
    fun analyzeAd(
        parameters: AdAnalysisParameters,
        analyzeListener: AHAnalyzeListener
    )

    /**
     * Verifies the quality of the ad based on the provided parameters.
     *
     * **Note:** This method is deprecated. Please use
     * [analyzeAd] with [AdAnalysisParameters] instead.
     *
     * @param adObject The mediation SDK object representing the ad.
     * @param adFormat The format of the ad.
     * @param mediationCid The creative ID of the mediation partner.
     * @param adNetworkCid The creative ID of the ad network.
     * @param extraData Additional ad data.
     * @param mediationCallback The listener notified about the ad quality.
     * @return The verification status of the ad.
     */
    @Deprecated(
        "Replaced by `analyzeAd(AdAnalysisParameters, AHAnalyzeListener)`. The new method provides a cleaner API by bundling parameters into the `AdAnalysisParameters` object and uses a dedicated listener for asynchronous results."
    )
    /**
     * Both synchronous paths return a result at once and also take a callback for later quality
     * changes. The call waits for nothing. New callers should use analyzeAd, which returns nothing
     * and reports only through its listener.
     */
    fun verifyAd(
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
    ): VerificationStatus

    /**
     * Checks the current quality status of the ad.
     *
     * **Note:** This method is deprecated. Please use
     * [analyzeAd] with [AdAnalysisParameters] instead.
     *
     * @param adFormat The format of the ad.
     * @param instance The mediation SDK object representing the ad.
     * @return The current `AdStateResult` of the ad.
     */
    @Deprecated(
        "Synchronous state checking is deprecated. Please use `analyzeAd(AdAnalysisParameters, AHAnalyzeListener)` where the ad's status will be determined asynchronously."
    )
    /**
     * This returns the state as it is known now, which may not be final. adFormat must match the
     * format the ad was verified with, because the instance is looked up per format. A null
     * instance is allowed by the type.
     */
    fun getAdState(adFormat: AdFormat, instance: Any?): AdStateResult

    /**
     * Notifies the SDK of an attached ad's content to be displayed.
     *
     * **Note:** This method is deprecated. Please use
     * [onAdDisplayed] instead.
     *
     * - `extraData`: Contains additional ad data.
     * - Call this method when an ad's content is going to be shown to the user.
     */
    @Deprecated(
        "Replaced by the more streamlined `onAdDisplayed(Any, AdFormat)`, which only requires the essential ad object and format.",
        ReplaceWith("onAdDisplayed(adObject, adFormat)")
    )
    /**
     * This is kept for integrations that still send the full ad metadata when showing an ad. It
     * returns nothing, so later quality results come only through mediationCallback. Callers that
     * have moved on should use onAdDisplayed, which needs only the ad object and its format.
     */
    fun onDisplayAd(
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
    )

    /**
     * Notifies the SDK to remove an ad.
     *
     * This method should be called when the adapter removes the ad from cache or stops showing it.
     *
     * @param adObject The mediation SDK object representing the ad.
     * @param adFormat The format of the ad.
     */
    fun removeAd(adObject: Any?, adFormat: AdFormat)

    /**
     * Call this when the ad is actually shown, with the same adObject and adFormat passed to
     * analyzeAd, so the display can be tied to that analysis.
     */
    fun onAdDisplayed(adObject: Any?, adFormat: AdFormat)

    /**
     * Call this when the shown ad is dismissed. It pairs with onAdDisplayed for the same adObject
     * and adFormat.
     */
    fun onAdClosed(adObject: Any?, adFormat: AdFormat)

    /**
     * This reports a user click on the ad. It takes the same adObject and adFormat identity as the
     * other lifecycle calls.
     */
    fun onAdClicked(adObject: Any?, adFormat: AdFormat)
}
