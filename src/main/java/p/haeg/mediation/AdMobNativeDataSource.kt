/*
 * Holds the result of one load. load looks up the NATIVE config for the ad SDK, takes the depth
 * and JSON details from whichever of the two config classes it is, finds the wrapped native or
 * custom-format object, and stores the JSON found in it. getCreativeId, getAdFormatType and
 * getData all read that stored response, so they give "", UNKNOWN or null until load finds one,
 * and again after clearData. A null loadedAd returns early and leaves any earlier response in
 * place.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import org.json.JSONObject

/**
 * Reads an AdMob/GAM native ad's response JSON by reflection. The native object (infoObjectParam)
 * or the custom-format object (customTemplateParam) is first found in the loaded ad, then the JSON
 * (jsonParam) in that object. Depths and keys come from the network's "native" config.
 */
class AdMobNativeDataSource(
    val jsonParam: ReflectionId,
    val infoObjectParam: ReflectionId,
    val customTemplateParam: ReflectionId
) : AdDataExtractor<JSONObject?>() {

    private var response: JSONObject? = null
    private var jsonDetails: RefJsonConfigAdNetworksDetails? = null

    /**
     * Searches the native object before the custom-format object, or the other way round when
     * customFormatFirst is set; the loaded ad itself is searched when neither is found.
     */
    fun load(loadedAd: Any?, adSdk: AdSdk, mediatorSdk: AdSdk, customFormatFirst: Boolean) {
        if (loadedAd == null) return
        val config = AdConfigManager.getDefaultInstance().getAdapter(adSdk, AdFormat.NATIVE)
        // ADMOB and GAM keep the same "native" sections in their own config classes.
        val objectMd = (config as? NativeAdConfig2)?.mediaDisplayType ?: (config as? GamNativeConfig)?.mediaDisplayMode ?: 2
        val details = (config as? NativeAdConfig2)?.adNetworkDetails ?: (config as? GamNativeConfig)?.dataConfig
        // Kept for getCreativeId, which reads the response key from it.
        jsonDetails = details
        val nativeObject = if (customFormatFirst) {
            findCustomFormatAd(loadedAd, objectMd) ?: findNativeAd(loadedAd, objectMd)
        } else {
            findNativeAd(loadedAd, objectMd) ?: findCustomFormatAd(loadedAd, objectMd)
        }
        // When neither lookup found an object, the loaded ad itself is searched; the depth passed
        // is the one details gives for this mediator and the NATIVE format.
        response = ReflectiveJsonFinder.findJsonObjectCached(
            jsonParam,
            nativeObject ?: loadedAd,
            details?.me,
            details?.keys,
            details?.getActualMd(mediatorSdk, AdFormat.NATIVE)
        )
    }

    /**
     * A loaded ad that already is a NativeAd is used directly, without reflection.
     */
    private fun findNativeAd(loadedAd: Any, md: Int): NativeAd? =
        loadedAd as? NativeAd ?: ReflectionUtils3.resolve(infoObjectParam, NativeAd::class.java, loadedAd, md)

    private fun findCustomFormatAd(loadedAd: Any, md: Int): NativeCustomFormatAd? =
        loadedAd as? NativeCustomFormatAd
            ?: ReflectionUtils3.resolve(customTemplateParam, NativeCustomFormatAd::class.java, loadedAd, md)

    /** The value of the config's "value" key in the response; empty when either is missing. */
    override fun getCreativeId(): String {
        val key = jsonDetails?.value ?: return ""
        return response?.optString(key, "") ?: ""
    }

    /**
     * Reports JSON as soon as any response object was found, even one without the creative-id key.
     */
    override fun getAdFormatType(): AdDataType = if (response != null) AdDataType.JSON else AdDataType.UNKNOWN

    override fun getNetworkDetails(): AdType = AdType.NATIVE_AD

    override fun getData(): JSONObject? = response

    override fun clearData() {
        response = null
        jsonDetails = null
    }
}
