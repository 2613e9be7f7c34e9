/*
 * Holds the SDK-wide state of an ad-quality layer and drives its start-up and reloads. start()
 * records launch data, installs a process-wide uncaught-exception handler on a background task,
 * and hands the config loaders to ConfigNotifier together with loadCallback. loadCallback reacts
 * to each load result. SUCCESS loads configuration, resets caches and tracked ads, notifies the
 * init listener on the main thread and subscribes to foreground and background events.
 * SUCCESS_PERIODIC only clears ads, and FAILURE_AND_STOP releases all ads and drops the listener.
 * getAdResult and refreshAd go to the adapter manager's direct mediation references when mediation
 * is integrated, and otherwise to adReferences.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.adapter.AdQualityAdapterManager
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.ConfigurationProvider
import com.mibefen.sdk.configuration.TimeLimitConfig
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdFeature2
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import com.mibefen.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object AdQualitySdkManager {

    /**
     * Set by initialize and updateListener, and cleared on the main thread after onSuccess or on
     * FAILURE_AND_STOP.
     */
    var initializationListener: OnMibeFenInitializationCompleteListener? = null
    private var sdkConfiguration: AHSdkConfiguration? = null
    private var isSetupDone = false
    private var isMasterEnabled = false
    private var blacklistDisabled = false
    private var rewardedDisplayListener: AHRewardedAdDisplayListener? = null
    /**
     * Stored and returned as given; this object neither reads nor checks it.
     */
    private var adStateCode = 0

    /**
     * Within this object it is set true on SUCCESS and SUCCESS_PERIODIC and false on
     * FAILURE_AND_STOP.
     */
    val isInitializing = AtomicBoolean(false)
    /**
     * Set when a foreground reload starts and cleared at the end of each non-null loadCallback
     * run, so further foreground events are ignored while a reload is pending.
     */
    val isReloading = AtomicBoolean(false)
    /**
     * Makes the LTV start and subscriptions happen once for the lifetime of this object.
     */
    private val ltvSessionStarted = AtomicBoolean(false)

    val adReferences = AdViewRegistry<AdController3>()
    var adQualityManager = AdQualityAdapterManager()
    /**
     * Despite its name, this bus carries the APP_ON_FOREGROUND and APP_ON_BACKGROUND events that
     * drive reloads and LTV sessions.
     */
    val clickThresholdManager = EventBus(ScopeManager.getDefaultScope())

    /**
     * Starts with interstitial and rewarded disabled; formats missing from the map, such as
     * BANNER, read as disabled through isAdFormatEnabled.
     */
    val formatEnabledMap by lazy {
        mutableMapOf(
            AdFormat.INTERSTITIAL to false,
            AdFormat.REWARDED to false
        )
    }

    /**
     * Built once on first access, with a separate TimeLimitConfig for each of the two formats.
     */
    val timeLimits by lazy {
        mapOf(
            AdFormat.INTERSTITIAL to TimeLimitConfig(AdFormat.INTERSTITIAL)
                .appendConfig(20),
            AdFormat.REWARDED to TimeLimitConfig(AdFormat.REWARDED)
                .appendConfig(40)
        )
    }

    val clickThreshold by lazy {
        ClickThresholdFeature2()
    }

    val interstitialCache by lazy {
        TimeLimitsManager()
    }

    val pixelCache by lazy {
        HighCpmLimits()
    }

    /**
     * Evaluated only on the first isSampled call and then fixed. If the configuration is still
     * null then, or debug is on or missing, the result stays false even after a configuration
     * arrives.
     */
    private val sampled by lazy {
        val config = sdkConfiguration
        val debug = config?.getDebugConfig()
        config != null && debug != null && !debug.isDebug() &&
                AdUtils.rollChance(PreferenceStore.getInstance().getFloat("exp_sample", 0f))
    }

    fun getSdkConfig(): AHSdkConfiguration? = sdkConfiguration

    val configuration: AHSdkConfiguration?
        get() = sdkConfiguration

    fun setSdkConfig(configuration: AHSdkConfiguration?) {
        sdkConfiguration = configuration
    }

    fun isDebugMode(): Boolean {
        return sdkConfiguration?.getDebugConfig()?.isDebug() ?: false
    }

    /**
     * True only when neither an initialization nor a reload flag is set.
     */
    fun isNotBusy(): Boolean = !isInitializing.get() && !isReloading.get()

    fun setAdStateCode(adState: Int) {
        this.adStateCode = adState
    }

    fun getAdStateCode() = this.adStateCode

    fun getRewardedDisplayListener(): AHRewardedAdDisplayListener? = this.rewardedDisplayListener

    fun setRewardedDisplayListener(listener: AHRewardedAdDisplayListener?) {
        this.rewardedDisplayListener = listener
    }

    fun isMasterEnabled() = isMasterEnabled

    fun setMasterEnabled(value: Boolean) {
        isMasterEnabled = value
    }

    fun isBlacklistDisabled() = blacklistDisabled

    fun isAdFormatEnabled(adFormat: AdFormat): Boolean {
        return formatEnabledMap[adFormat] ?: false
    }

    fun isSetupDone() = isSetupDone

    fun setIsSetupDone(value: Boolean) {
        isSetupDone = value
    }

    /**
     * Any toggle, even to the same value, resets all three caches.
     */
    fun setAdFormatEnabled(adFormat: AdFormat, isEnabled: Boolean) {
        formatEnabledMap[adFormat] = isEnabled
        resetCaches()
    }

    fun isSampled(): Boolean = sampled

    /**
     * blacklistDisabled is read before anything else because launchPimpIfNeeded depends on it. The
     * exception handler is installed asynchronously, and initialize comes last, after the launch
     * time is recorded.
     */
    fun start(
        appLaunchTime: Long,
        initializationListener: OnMibeFenInitializationCompleteListener?
    ) {
        // True when the "ge_bl_exist" key is absent from the store, whatever value it would hold.
        blacklistDisabled = !PreferenceStore.getInstance().contains("ge_bl_exist")
        applyDefaultState()
        startAnrWatch(Dispatchers.IO)
        SdkSession.refreshSession()
        TaskExecutor.getInstance().execute(SafeCallable { installExceptionHandler() })
        LaunchTracker.setLaunchTime(appLaunchTime)
        initialize(initializationListener)
    }

    // Does nothing.
    fun applyDefaultState(isEnabled: Boolean = false) {
    }

    /**
     * onComplete is also called directly on each SUCCESS; onError wraps the Throwable in an
     * Exception before reporting.
     */
    val uncaughtCallback = object : ExceptionHandlerWrapper.Callback {
        override fun onComplete() {
            EventReporter.reportEvent(null)
        }

        override fun onError(error: Throwable) {
            EventReporter.reportException(java.lang.Exception(error))
        }
    }

    private fun installExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandlerWrapper(uncaughtCallback))
    }

    private fun initialize(initializationListener: OnMibeFenInitializationCompleteListener?) {
        this.initializationListener = initializationListener
        ConfigNotifier.startServices(
            Dispatchers.IO,
            Dispatchers.Default,
            loadCallback,
            AdSdkManager.blockListConfig, AdSdkManager.sdkConfig, AdSdkManager.abTestConfig, AdSdkManager.wrapperScript
        )
    }

    /**
     * A null result returns before anything else, so isReloading is not cleared in that case.
     */
    private val loadCallback = AdLoadCallback { closeResult ->
        val loadResult = closeResult ?: return@AdLoadCallback
        // Runs for every non-null result, including ones the when below ignores.
        SdkSession.markStarted()
        when (loadResult) {
            AdLoadResult.SUCCESS -> {
                ForegroundActivityManager.startTracking()
                isInitializing.set(true)
                MuteHelper.muteAllSdks()
                loadConfiguration()
                resetCaches()
                // startIfAllowed runs as the completion of the reinitialization.
                AdConfigManager.getInstance(false).reinitialize {
                    startIfAllowed()
                }
                resetNativeCaches()
                clearAds()
                uncaughtCallback.onComplete()
                TaskScheduler.getInstance().start()
                LaunchTracker.setDispatcher(Dispatchers.IO)
                // The listener is notified on the main thread; it is cleared afterwards so it
                // fires at most once.
                AdUtils.runOnMainThread {
                    initializationListener?.onSuccess()
                    initializationListener = null
                }
                clickThresholdManager.subscribe(AdEvent.APP_ON_FOREGROUND, ::reloadInternalResourcesIfWasInBackground)
                // The LTV session runs while the app is in the foreground: from the first load and
                // from each return, accumulated when the app goes to the background. SUCCESS comes
                // more than once per load, so this runs on the first only.
                if (ltvSessionStarted.compareAndSet(false, true)) {
                    LtvManager.startSession()
                    clickThresholdManager.subscribe<Boolean?>(AdEvent.APP_ON_FOREGROUND) { LtvManager.startSession() }
                    clickThresholdManager.subscribe<Boolean?>(AdEvent.APP_ON_BACKGROUND) { LtvManager.accumulateSessionLtv() }
                }
            }

            AdLoadResult.SUCCESS_PERIODIC -> {
                isInitializing.set(true)
                clearAds()
            }

            AdLoadResult.FAILURE_AND_STOP -> {
                isInitializing.set(false)
                // Unlike clearAds, this removes views and releases references instead of
                // destroying them.
                removeAllAds()
                AdUtils.runOnMainThread {
                    initializationListener = null
                }
            }

            else -> {

            }
        }
        // Cleared for every non-null result, including unhandled ones.
        isReloading.set(false)
    }

    private fun startIfAllowed() {
        // Outside the foreground, none of the reporting or cleanup below happens.
        if (AdUtils.isProcessInForeground(MibeFen.getContext(), SdkSession.packageName)) {
            launchPimpIfNeeded()
            AnalyticsReporter.start()
            // The cutoff is now minus maxOfflineDays; for example, 7 days removes records older
            // than 604,800,000 ms.
            AbNormalDataSender.clearOlderThan(System.currentTimeMillis() -
                    TimeUnit.DAYS.toMillis(AdSdkManager.blockListConfig.getMaxOfflineDays().toLong()))
            AbNormalDataSender.sendAbNormalAds(Dispatchers.IO)
        }
    }

    /**
     * Proceeds when the blacklist is disabled or the PIMP rate is allowed, and returns only when
     * both checks fail.
     */
    private fun launchPimpIfNeeded() {
        if (!blacklistDisabled &&
            !EventReporter.isRateAllowed(ErrorType.PIMP)
        ) return

        ScopeManager.getDefaultScope().launch(Dispatchers.Default) {
            EndpointRequests.execute(PimpRequest<Any?>())
        }
    }

    /**
     * A null from the provider keeps the previous configuration.
     */
    private fun loadConfiguration() {
        ConfigurationProvider.getConfiguration()?.let { parsed ->
            sdkConfiguration = parsed
        }
    }

    /**
     * The sdkConfig is marked available only when shouldSkipSetup holds, while the block list is
     * always marked. isReloading stays set until loadCallback clears it.
     */
    private fun reloadInternalResourcesIfWasInBackground(check: Boolean?) {
        if (!isReloading.get()) {
            isReloading.set(true)
            if(shouldSkipSetup()) {
                AdSdkManager.sdkConfig.setAvailable(true)
            }
            AdSdkManager.blockListConfig.setAvailable(true)
            ConfigNotifier.emitConfigUpdate()
            // Passes the current listener back in, so the main effect is the adapter mismatch
            // notification.
            updateListener(initializationListener)
            startAnrWatch(Dispatchers.IO)
        }
    }

    fun updateListener(newListener :OnMibeFenInitializationCompleteListener?){
        initializationListener = newListener
        AdapterVersionRegistry.notifyMismatches()
    }

    /**
     * Any one of these is enough: not loaded, a version change, or no cached config.
     */
    fun shouldSkipSetup(): Boolean {
        val loader = AdSdkManager.sdkConfig
        return !loader.isLoaded()
                || SdkSession.versionChanged
                || !loader.hasCachedConfig()
    }

    /**
     * Returns null instead of the manager when mediation is not integrated.
     */
    fun getIntegratedManager(): AdQualityAdapterManager? {
        return if (adQualityManager.isMediationIntegrated()) {
            adQualityManager
        } else {
            null
        }
    }

    /**
     * A null ad gives UNKNOWN. A String is treated as an ad unit id, but only when mediation is
     * not integrated.
     */
    fun getAdResult(ad: Any?, adFormat: AdFormat): AdResult {
        if (ad == null) {
            return AdResult(AdStateResult.UNKNOWN)
        }
        return if (adQualityManager.isMediationIntegrated()) {
            adQualityManager.directMediationAdReferences.getResult(ad, adFormat)
        } else {
            if (ad is String) {
                adReferences.getResultByAdUnitId(ad, adFormat)
            } else {
                adReferences.getResult(ad, adFormat)
            }
        }
    }

    fun refreshAd(adUnitId: String?, adFormat: AdFormat) {
        if (adUnitId == null) {
            return
        }
        if (adQualityManager.isMediationIntegrated()) {
            adQualityManager.directMediationAdReferences.refreshAd(adUnitId, adFormat)
        } else {
            adReferences.refreshAd(adUnitId, adFormat)
        }
    }

    /**
     * Both registries are updated whether or not mediation is integrated.
     */
    fun removeBannerViews(listOfViews: List<ViewGroup>) {
        adQualityManager.removeBannerViews(listOfViews)
        adReferences.unregisterViews(listOfViews)
    }

    /**
     * Banners are first released by BannerAdCleaner, then removed from both registries.
     */
    fun removeAd(ad: Any?, adFormat: AdFormat) {
        ad ?: return
        if (adFormat == AdFormat.BANNER) {
            BannerAdCleaner.release(ad)
        }
        adQualityManager.removeAd(ad, adFormat)
        adReferences.unregister(adFormat, ad)
    }

    private fun clearAds() {
        adQualityManager.directMediationAdReferences.destroyAll()
        adReferences.destroyAll()
    }

    private fun resetNativeCaches() {
        ReflectionUtils3.reset()
        ReflectiveJsonFinder.reset()
    }

    /**
     * Calling this creates any of the three lazy caches not yet built.
     */
    fun resetCaches() {
        interstitialCache.reset()
        clickThreshold.reset()
        pixelCache.reset()
    }

    private fun removeAllAds() {
        adQualityManager.removeAllViews()
        adReferences.releaseAll()
    }

}
