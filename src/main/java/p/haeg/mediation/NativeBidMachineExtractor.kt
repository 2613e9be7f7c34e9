/*
 * Extracts the creative id, a video flag and a native data payload from a BidMachine NativeAd. Key
 * lookups use the BidMachine native config fetched from AdConfigManager at construction or on
 * reloadConfig. extractData fills the fields once per ad, and clearData resets them for the next
 * one.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.gson.Gson
import io.bidmachine.nativead.NativeAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class NativeBidMachineExtractor : AdDataExtractor<Any?>() {

    private var nativeData: JSONObject? = null
    private var mediatorAdapter: NativeAdConfig? = null
    private var creativeId: String = ""
    private var creativeType: CreativeType = CreativeType.NORMAL

    init {
        loadMediatorAdapter()
    }

    fun loadMediatorAdapter() {
        mediatorAdapter =
            AdConfigManager.getDefaultInstance()
                .getAdapter(AdSdk.BID_MACHINE, AdFormat.NATIVE) as? NativeAdConfig
    }

    /**
     * Searches the ad up to maxDeep levels for the key and returns the containing parent, but only
     * when that parent is a Map.
     */
    fun findNativeMap(ad: NativeAd?, key: String?, maxDeep: Int): Map<*, *>? {
        val result = AdDataFactory.findByKey(ad, key, maxDeep)
        return result?.parent as? Map<*, *>
    }

    /**
     * Tries the data, title and store URL lookups in that order. The first non-empty map,
     * serialized through Gson, becomes nativeData. A lookup that throws moves on to the next one.
     * If none matches, nativeData is set to null.
     */
    fun fillNativeData(ad: NativeAd?) {
        listOf<RefStringConfigAdNetworksDetails?>(
            mediatorAdapter?.data,
            mediatorAdapter?.titleData,
            mediatorAdapter?.storeURLData
        )
            .filterNotNull()
            .forEach { details ->
                try {
                    val map =
                        findNativeMap(ad, details.key, details.md.toInt())
                    if (!map.isNullOrEmpty()) {
                        nativeData = JSONObject(
                            Gson().toJson(map).toString()
                        )
                        // Non-local return from the inline forEach lambda, so later lookups are
                        // skipped and the null assignment below is not reached.
                        return
                    }
                } catch (ignored: Exception) {
                }
            }
        nativeData = null
    }

    fun extractData(adView: WeakReference<out Any?>) {
        // Runs only while creativeId is blank, so repeated calls do nothing until clearData. A
        // null auction creative id leaves it blank, which lets a later call try again. The class
        // check comes before the cast that names NativeAd.
        if (creativeId.isBlank() && AdUtils.isClassAvailable("io.bidmachine.nativead.NativeAd")) {
            val ad = (adView.get() as? NativeAd) ?: return
            creativeId = ad.auctionResult?.creativeId.orEmpty()
            // creativeType is reset in clearData, so a video flag lasts only for the current ad.
            if (ad.hasVideo()) creativeType = CreativeType.VIDEO
            fillNativeData(ad)
        }
    }

    fun reloadConfig() = loadMediatorAdapter()
    override fun getCreativeId(): String = creativeId
    override fun getNetworkDetails(): AdType = AdType.NATIVE_AD
    override fun getCreativeType(): CreativeType = creativeType
    override fun getData(): JSONObject? = nativeData

    override fun clearData() {
        nativeData = null
        creativeId = ""
        creativeType = CreativeType.NORMAL
    }
}
