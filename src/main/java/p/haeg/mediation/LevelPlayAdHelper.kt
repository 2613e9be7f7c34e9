/*
 * Pulls bidding details out of LevelPlay and IronSource ad objects by reflection: server data
 * strings, impression instance data, ad info parsed into JSON, and an adapter's load state. Shared
 * state comes from two sources: loadLevelPlayAdapter stores the adapter wrapper whose fields
 * supply the last argument of each reflection lookup, and loadConfig reads the "lp" section, keyed
 * by the IronSource adapter version, into the expiration method and the instance-creation config.
 * reloadAdapter runs both in that order, and the lazy getters load the config on demand. Most
 * lookups check class availability first, so an absent SDK class yields null or false.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import org.json.JSONObject
import java.lang.ref.WeakReference

import p.haeg.mediation.AdUtils.isClassAvailable
import p.haeg.mediation.ReflectionUtils3.getObjectsOrEmpty
import p.haeg.mediation.ReflectionUtils3.resolve as getReflectedObject

internal object LevelPlayAdHelper {
    /**
     * Set by loadLevelPlayAdapter; its md fields feed the reflection lookups, so lookups made
     * before loading receive null or the fallback numbers written beside them.
     */
    private var levelPlayAd: LevelPlayAdapterWrapper? = null
    /**
     * Filled only after a successful creation in getCachedOrLoadedAd; a null result leaves it
     * null, so the next call tries again.
     */
    private var cachedAdObject: Any? = null
    private var nstConfig: JSONObject? = null
    /**
     * Replaced by loadConfig; getExpirationMethod reloads the config only while this is empty,
     * which is also what a config without an "exm" key leaves here.
     */
    private var expirationMethod: String = "a"
    /**
     * Computed once on first access from the LevelPlay adapter version compared with 8.8.0, so
     * loading a different adapter later does not change it.
     */
    val supported: Boolean by lazy {
        SdkUtils.compareVersions(
            AdapterVersionRegistry.getAdapterVersion(
                AdSdk.LEVELPLAY
            ), "8.8.0"
        ) >= 0
    }

    fun selectAdObject(ad: Any?, adSdk: AdSdk): Any? {
        // Outside IronSource, the LevelPlay ad object replaces the given one when the adapter version supports it
        return if (adSdk != AdSdk.IRONSOURCE && supported) getCachedOrLoadedAd() else ad
    }

    /**
     * Server data comes back only when isBiddingInstance matches instanceId against the ad's
     * impression data; non-bidding instances give null.
     */
    fun getServerDataByInstanceId(adObject: Any?, instanceId: String?): String? {
        return runSafely {
            if (isBiddingInstance(adObject, instanceId)) {
                getAdServerData(adObject)
            } else null
        }
    }

    fun getServerDataByPredicate(
        adObject: Any?,
        identification: String,
        isCorrectAdData: (String?) -> Boolean
    ): String? {
        return runSafely {
            // All three checks must pass before searching; the class check comes before
            // isBiddingAd so the AdData type is not touched when that class is absent.
            if (adObject != null && isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData") && isBiddingAd(adObject)) {
                findServerDataByPredicate(
                    adObject,
                    identification,
                    isCorrectAdData
                )
            } else {
                null
            }
        }
    }

    fun adInfoToJson(adInfo: AdInfo?): JSONObject? = adInfo?.toString()?.let { JSONObject(it) }
    fun levelPlayInfoToJson(adInfo: LevelPlayAdInfo?): JSONObject? =
        adInfo?.toString()?.let { parseAdInfoString(it) }

    /**
     * Example: "instanceName: Bidding_A, revenue: 0.2" becomes
     * {"instanceName":"Bidding_A","revenue":"0.2"}; every value stays a string.
     */
    fun parseAdInfoString(adInfoString: String?): JSONObject? {
        return try {
            if (adInfoString.isNullOrEmpty()) return null

            // Pieces without ": " are dropped, a value that itself contains ", " is cut at that
            // point, and a repeated key keeps its last value.
            adInfoString.split(", ").mapNotNull { part ->
                part.split(": ", limit = 2).takeIf { it.size == 2 }?.let {
                    it[0].trim() to it[1].trim()
                }
            }.toMap().let { JSONObject(it) }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            null
        }
    }

    /**
     * A failed cast stores null, which clears any adapter loaded earlier.
     */
    fun loadLevelPlayAdapter(adFormat: AdFormat?) {
        levelPlayAd =
            AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.LEVELPLAY, adFormat) as? LevelPlayAdapterWrapper
    }

    fun toLevelPlayAdInfo(adObject: Any?): LevelPlayAdInfo? {
        if (adObject == null) return null
        if (!isClassAvailable("com.unity3d.mediation.LevelPlayAdInfo")) return null
        return getReflectedObject(
            ReflectionId.LEVELPLAY_INFO,
            LevelPlayAdInfo::class.java,
            adObject,
            levelPlayAd?.biddingInfoObj?.md
        )
    }

    fun findServerDataByPredicate(
        adObject: Any?,
        identification: String,
        isCorrectAdData: (String?) -> Boolean
    ): String? {
        return runSafely {
            if (adObject == null) return@runSafely null

            // First tries the single AdData resolved with the adapter's bidding data setting and
            // returns its serverData if the configuration entry under identification satisfies the
            // predicate.
            val adDataDetails = getReflectedObject(
                ReflectionId.LEVELPLAY_AD_DATA,
                AdData::class.java,
                adObject,
                levelPlayAd?.biddingDataObj?.md
            )

            val id = adDataDetails?.configuration?.get(identification) as? String
            if (isCorrectAdData(id)) {
                return@runSafely adDataDetails?.serverData
            } else {
                // Otherwise scans the AdData objects collected from adObject with the argument 10;
                // the first match wins and later ones are ignored.
                getObjectsOrEmpty(
                    AdData::class.java, adObject, 10
                ).forEach { obj ->
                    val id = obj?.configuration?.get(identification) as? String
                    if (isCorrectAdData(id)) {
                        return@runSafely obj?.serverData
                    }
                }
            }

            return@runSafely null
        }
    }

    fun reloadAdapter(adFormat: AdFormat) {
        loadLevelPlayAdapter(adFormat)
        loadConfig()
    }

    fun isBiddingInstance(adObject: Any?, instanceId: String?): Boolean {
        return runSafely {
            if (adObject == null || instanceId == null) return@runSafely false
            if (!isClassAvailable("com.ironsource.mediationsdk.impressionData.ImpressionData")) return@runSafely false

            // Falls back to 5 when no adapter is loaded; a match needs both an equal instanceId
            // and an instanceName containing "bidding" in any letter case.
            getObjectsOrEmpty(
                ImpressionData::class.java,
                adObject,
                levelPlayAd?.legacyBiddingInfoObj?.md ?: 5
            ).forEach { impressionData ->
                if (impressionData.instanceId == instanceId &&
                    impressionData.instanceName.contains("bidding", true)
                ) {
                    return@runSafely true
                }
            }
            return@runSafely false
        } ?: false
    }

    fun getWrappedAdapterData(obj: Any?): Any? {
        return runSafely {
            if (!isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return@runSafely null
            val wrapper = obj as? AdapterBaseWrapper

            // Only the wrapper's adapterBaseInterface is unwrapped; an obj that is not an
            // AdapterBaseWrapper gives null.
            unwrapWeakReference(wrapper?.adapterBaseInterface)
        }
    }

    fun unwrapWeakReference(data: Any?): Any? {
        if (data == null) return null
        val reflectedReference = getReflectedObject(
            ReflectionId.LEVELPLAY_DATA_WEAK_REF,
            WeakReference::class.java,
            data,
            levelPlayAd?.weakRefObj?.md ?: 0
        )
        // Null when the referent has already been garbage collected.
        return reflectedReference?.get()
    }

    internal fun getExpirationMethod(): String {
        if (expirationMethod.isEmpty()) loadConfig()
        return expirationMethod
    }

    fun getCachedOrLoadedAd(): Any? {
        return cachedAdObject
            ?: runSafely {
                // The config is read only while nstConfig is null; both "c" and "m" must be
                // non-empty, and a missing key counts as empty here.
                if (nstConfig == null) loadConfig()
                val className = nstConfig?.optString("c")
                val methodName = nstConfig?.optString("m")

                if (className.isNullOrEmpty() || methodName.isNullOrEmpty()) {
                    return@runSafely null
                } else {
                    cachedAdObject =
                        ReflectionUtils2.createInstance("com.ironsource.mediationsdk", className, methodName)
                    return@runSafely cachedAdObject
                }
            }
    }

    fun getAdServerData(adObject: Any?): String? {
        return runSafely {
            if (adObject == null || !isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return@runSafely null
            getReflectedObject(
                ReflectionId.LEVELPLAY_AD_DATA,
                AdData::class.java,
                adObject,
                levelPlayAd?.legacyBiddingDataObj?.md
            )?.serverData
        }
    }

    fun loadConfig() {
        // Keyed by the IronSource adapter version, not LevelPlay's; with no entry for that version
        // both fields keep their previous values.
        val adapterVersion =
            AdConfigManager.getDefaultInstance().getAdapterVersion(AdSdk.IRONSOURCE)
        val config = AdSdkManager.getSection("lp")
        val adapterConfig = config.optJSONObject("v")?.optJSONObject(
            adapterVersion
        )
        adapterConfig?.let {
            expirationMethod = adapterConfig.optString("exm")
            nstConfig = adapterConfig.optJSONObject("nst")
        }
    }

    fun isLoadedSuccessfully(obj: Any?): Boolean {
        return runSafely {
            val instancePerformance = getWrappedAdapterData(obj)

            // Scans the superclass fields from last to first for the loaded-successfully state
            instancePerformance?.let {
                // Only fields declared by the direct superclass are read, last declared first;
                // each is made accessible, and the first whose toString equals the target string
                // ignoring case gives true.
                it.javaClass.superclass?.declaredFields?.reversed()?.forEach { field ->
                    field.isAccessible = true
                    val fieldValue = field.get(it)
                    val valueString = fieldValue?.toString()

                    val performance = "AdInstancePerformance(performance=LoadedSuccessfully)"
                    if (valueString.equals(performance, true)) {
                        return@let true
                    }
                }
                false
            }
        } ?: false
    }

    fun isBiddingAd(adObject: Any?): Boolean {
        return runSafely {
            // A null info or instance name makes the comparison with true fail, giving false.
            toLevelPlayAdInfo(adObject)?.instanceName?.contains(
                "bidding",
                true
            )
        } == true
    }

    fun isLevelPlayInterstitial(adObject: Any?): Boolean {
        // The class check runs first, so the is test is evaluated only when the class can be
        // loaded.
        return isClassAvailable("com.unity3d.mediation.interstitial.LevelPlayInterstitialAd") && adObject is LevelPlayInterstitialAd
    }
}
