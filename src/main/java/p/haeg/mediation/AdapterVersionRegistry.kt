/*
 * Keeps a process-wide map from AdSdk to version info for each ad network SDK found on the device,
 * along with the supported-version and enabled-network JSON configs. applyConfig is the entry
 * point: it clears the state, stores the new configs, registers every available info object and
 * reads each version. When the debug config is on and direct mediation is not integrated, it also
 * prints the result. Lookups fall back to 0.0.0, null or false when an SDK or config is missing.
 * Because applyConfig resets the mismatch listener, a listener must be set after it to stay
 * registered.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdapterMismatchListener
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object AdapterVersionRegistry {

    /**
     * Keyed by each info's adSdk, so a later list entry in registerAdapters with the same adSdk
     * replaces an earlier one.
     */
    val adapters = ConcurrentHashMap<AdSdk, BaseSdkInfo>()
    private var supportedVersionsConfig: JSONObject? = null
    private var enabledNetworksConfig: JSONObject? = null
    private var mismatchListener: AdapterMismatchListener? = null


    /**
     * Returns 0.0.0 when the SDK is not registered or its info gives a null version.
     */
    fun getAdapterVersion(sdk: AdSdk): String {
        return adapters[sdk]?.getVersion() ?: "0.0.0"
    }

    fun getVersionFromField(adapterClass: Class<*>, fieldNameOfVersion: String): String {
        // Returns 0.0.0 when the field read gives null.
        return AdDataFactory.readStringField(adapterClass, fieldNameOfVersion) ?: "0.0.0"
    }

    /**
     * Registers a listener and immediately reports the adapters whose status is a version mismatch.
     */
    fun setMismatchListener(listener: AdapterMismatchListener) {
        this.mismatchListener = listener
        notifyMismatches()
    }

    @Synchronized
    fun applyConfig(
        supportedAdNetworkVersionConfig: JSONObject?,
        enabledAdNetworksConfig: JSONObject?,
        needToPrint: Boolean
    ): Boolean {
        // Clearing first makes SDKs that are no longer available drop out of the map, and also
        // removes any mismatch listener set earlier.
        reset()
        this.supportedVersionsConfig = supportedAdNetworkVersionConfig
        this.enabledNetworksConfig = enabledAdNetworksConfig
        registerAdapters()
        dispatchPendingCallbacks()
        if (needToPrint && isDebugMode() && !isDirectMediation()) {
            AdapterAnalyzedVersionPrinter.print(adapters)
        }
        return true
    }

    fun getSupportedVersions(sdk: AdSdk): JSONArray? {
        // Keys are the SDK's lowerCaseName; the result is null when there is no config or no array
        // under that key.
        return supportedVersionsConfig?.optJSONArray(sdk.lowerCaseName)
    }

    fun getAdapterStatus(sdk: AdSdk): AdapterStatus? {
        return adapters[sdk]?.getStatus()
    }

    fun isNetworkEnabled(sdk: AdSdk): Boolean {
        // Returns false when no config was applied or the config has no boolean under the SDK's
        // lowerCaseName.
        return enabledNetworksConfig?.optBoolean(sdk.lowerCaseName, false) ?: false
    }

    fun registerAdapters() {
        listOf(
            LeadingNetworkSdkInfo(),
            PreAdMostSdkInfo(),
            AdMostAdapter(),
            AmazonApsInfo(),
            AppLovinNetworkInfo(),
            AppodealAdapter(),
            BidMachineAdapter(),
            BigoAdsAdapter(),
            ChartboostSdkInfo(),
            FyberAdapter(),
            GamAdNetwork(),
            GraviteAdapter(),
            InMobiAdapter(),
            IronSourceSdkInfo(),
            PostIronSourceSdkInfo(),
            PreMintegralSdkInfo(),
            MintegralSdkAdapter(),
            MolocoAdNetwork(),
            MyTargetAdapter(),
            PostMyTargetSdkInfo(),
            OpenWrapDfpAdapter(),
            PostOpenWrapSdkInfo(),
            PrebidSdkInfo(),
            UnityAdNetworkInfo(),
            PostUnitySdkInfo(),
            YandexSdkAdapter(),
            TrailingSdkInfo()
        )
            .filter { it.isAvailable() }
            .forEach { adapter ->
                runSafely { adapters[adapter.adSdk] = adapter }
            }

        addLevelPlayAdapter()
    }

    fun addLevelPlayAdapter() {
        // LevelPlay gets its own IronSource adapter info once IronSource is registered
        if (adapters.containsKey(AdSdk.IRONSOURCE)) {
            adapters[AdSdk.LEVELPLAY] = IronSourceSdkInfo()
        }
    }

    fun dispatchPendingCallbacks() {
        // Each getVersion result is discarded, and every call is wrapped separately, so one
        // adapter that throws does not stop the rest.
        runSafely {
            for ((_, adapter) in adapters) {
                runSafely {
                    adapter.getVersion()
                }
            }
        }
    }

    fun notifyMismatches() {
        mismatchListener?.let { listener ->
            val mismatches = adapters
                .filterValues { it.getStatus() == AdapterStatus.VERSION_MISMATCH }
                .mapValues {
                    // Each entry pairs the adapter's version (0.0.0 if null) with the fixed string
                    // 2.30.0 and the adapter's supported versions.
                    AdapterMismatchDetails(
                        it.key,
                        it.value.getVersion() ?: "0.0.0",
                        "2.30.0",
                        it.value.getSupportedVersions()
                    )
                }
            // The listener is called even when nothing mismatches, and then it receives an empty
            // map.
            listener.onAdapterMismatchDone(mismatches)
        }
    }

    fun isDebugMode(): Boolean {
        return AdQualitySdkManager.configuration?.getDebugConfig()?.isDebug() == true
    }

    fun isDirectMediation(): Boolean {
        return MibeFen.useAsDirectMediation()?.isMediationIntegrated() ?: false
    }

    fun reset() {
        mismatchListener = null
        supportedVersionsConfig = null
        // enabledNetworksConfig is left as is here; applyConfig overwrites it right after reset.
        adapters.clear()
    }
}
