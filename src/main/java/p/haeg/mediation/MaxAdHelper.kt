/*
 * Helpers for AppLovin MAX ads. They read adapter class names, credentials and revenue from a
 * MaxAd, and reach SDK-internal objects by reflection. Response-parameter lookups go through
 * getResponseParams, which checks that the class is present and has ReflectionUtils3 resolve a
 * MaxAdapterResponseParameters from the ad, passing md (default 3). toResponseParams then casts
 * the result. injectFullscreenEnum relies on state cached by loadFullscreenEnum and writes a
 * nested enum constant into the resolved MaxFullscreenAdImpl. Several methods catch exceptions and
 * return a fallback.
 */
package p.haeg.mediation

import android.os.Bundle
import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.ads.MaxAdView
import org.json.JSONObject
import java.util.Locale

object MaxAdHelper {

    fun getAdapterClassName(ad: MaxAd): String {
        // A response is used when its network name equals ad.networkName or it is AD_LOADED, and
        // the first such response wins. Its adapterClassName is returned; if that is blank, the
        // credentials' "adapter_class" is used, then the APPLOVIN name. With no waterfall or no
        // match, ad.networkName is returned, then the APPLOVIN name.
        return ad.waterfall?.networkResponses?.firstNotNullOfOrNull { adResponse ->
            val credentials = adResponse.credentials
            val network = adResponse.mediatedNetwork
            if (network.name != ad.networkName && adResponse.adLoadState != MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                return@firstNotNullOfOrNull null
            }
            network.adapterClassName.ifBlank {
                credentials?.getString("adapter_class") ?: AdSdk.APPLOVIN.getName()
            }
        } ?: ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    fun isNativeAd(maxAd: Any?): Boolean {
        return runSafely {
            // A missing "is_native" key gives false from Bundle.getBoolean, and a null at any step
            // also yields false.
            getResponseParams(maxAd)?.toResponseParams()?.serverParameters?.getBoolean("is_native") ?: false
        } ?: false
    }

    /**
     * Returns null for a null ad; otherwise a JSON object with revenue, precision and the network
     * and creative identifiers.
     */
    fun toRevenueJson(ad: MaxAd?): JSONObject? {
        return ad?.let {
            JSONObject().apply {
                put("revenue", ad.revenue)
                put("precision", ad.revenuePrecision)
                put("networkName", ad.networkName)
                put("networkPlacement", ad.networkPlacement)
                put("dspName", ad.dspName)
                put("dspId", ad.dspId)
                put("creativeId", ad.creativeId)
            }
        }
    }

    fun getBidResponse(maxAd: Any?): String? {
        return runSafely {
            getResponseParams(maxAd)?.toResponseParams()?.bidResponse
        }
    }

    fun getBidResponseForFormat(maxAd: Any?, adFormat: AdFormat): String? {
        return runSafely {
            val config = AdConfigManager.getDefaultInstance().getAdapter(
                AdSdk.APPLOVIN,
                adFormat
            ) as AdConfigWrapper
            // Same lookup as getBidResponse, but md comes from the APPLOVIN adapter config for the
            // given format instead of the default 3.
            val md = config.mbdConfig.md
            getResponseParams(maxAd, md.toInt())?.toResponseParams()?.bidResponse
        }
    }

    fun findCredentials(ad: MaxAd): Bundle? {
        return try {
            // Uses the same matching rule as getAdapterClassName; any exception while walking the
            // waterfall gives null.
            ad.waterfall?.networkResponses?.firstOrNull {
                it.mediatedNetwork.name == ad.networkName ||
                        it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
            }?.credentials
        } catch (e: Exception) {
            null
        }
    }

    fun isVersionSupported(currentVersion: String?): Boolean {
        return try {
            if (currentVersion == null) return true
            // Dots are removed and the result is compared as an integer: "12.1.0" becomes 1210 and
            // passes, while "9.9.9" becomes 999 and fails. Non-numeric text throws, is logged, and
            // counts as supported.
            currentVersion.replace(".", "").toInt() >= 1105
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            true // assume supported
        }
    }

    fun getZoneKey(jsonAd: JSONObject): String {
        val zone = jsonAd.optString("zone_id")
        // Example: with no zone_id, ad_size "BANNER" and ad_type "Regular" give "banner_regular";
        // with both missing the key is "_".
        return if (TextUtils.isEmpty(zone)) {
            val adSize = jsonAd.optString("ad_size", "").lowercase(Locale.US)
            val adType = jsonAd.optString("ad_type", "").lowercase(Locale.US)
            "${adSize}_${adType}"
        } else {
            zone
        }
    }

    fun getResponseParams(ad: Any?, md: Int = 3): Any? {
        if (ad == null) return null
        // Checked before MaxAdapterResponseParameters::class.java is touched, so apps without that
        // class get null.
        if (!AdUtils.isClassAvailable("com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters")) {
            return null
        }
        return ReflectionUtils3.resolve(
            ReflectionId.APPLOVIN_ADAPTER_RESPONSE_PARAMS,
            MaxAdapterResponseParameters::class.java, ad, md
        )
    }

    /**
     * Any value that is not a MaxAdapterResponseParameters becomes null.
     */
    fun Any?.toResponseParams() = this as? MaxAdapterResponseParameters

    /**
     * Cached once set. If loading fails it stays null and loading is retried on every
     * injectFullscreenEnum call.
     */
    private var fullscreenEnumConstant: Any? = null
    private var enumStateProperty: String = ""

    private fun loadFullscreenEnum() {
        if (fullscreenEnumConstant == null) {
            val maxSdkVersion = AdConfigManager.getDefaultInstance().getAdapterVersion(AdSdk.MAX)
            // Under "mm", "v" and the adapter version, "es" supplies "p", the field name, and "c",
            // the nested class name. The enum's first constant is taken.
            AdSdkManager.getSection("mm").optJSONObject("v")?.optJSONObject(maxSdkVersion)?.let { networkProps ->
                networkProps.optJSONObject("es")?.let { es ->
                    enumStateProperty = es.optString("p", "")
                    try {
                        // A non-enum class or an empty enum makes the [0] access throw, and the
                        // exception is logged here.
                        fullscreenEnumConstant = Class.forName(
                            "com.applovin.impl.mediation.ads.MaxFullscreenAdImpl\$" + es.optString("c", "")
                        ).getEnumConstants()[0]
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
            }
        }
    }

    fun injectFullscreenEnum(rootObject: Any?, maxDepth: Int) {
        if (!AdUtils.isClassAvailable("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl")) return
        loadFullscreenEnum()
        // Nothing can be injected without a constant, so the object is left untouched.
        if (fullscreenEnumConstant == null) return
        try {
            ReflectionUtils3.resolve(
                MaxFullscreenAdImpl::class.java,
                rootObject,
                maxDepth
            )?.let { menu ->
                menu.javaClass.getDeclaredField(enumStateProperty).apply {
                    isAccessible = true
                    set(menu, fullscreenEnumConstant)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    fun getAdListener(adView: Any): Any? {
        try {
            // Reads the MaxAdViewImpl held by the view, then its adListener field. Any other type,
            // a null impl or any exception returns null, and exceptions are not logged.
            if (adView is MaxAdView) {
                val adViewImplField =
                    ReflectionUtils2.findFieldByType(adView::class.java, "MaxAdViewImpl")
                val impl = ReflectionUtils2.getFieldValue(adView, adViewImplField) as MaxAdViewImpl?

                if (impl != null) {
                    val adListenerField =
                        ReflectionUtils2.findField(impl::class.java, "adListener")
                    return ReflectionUtils2.getFieldValue(impl, adListenerField)
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

}
