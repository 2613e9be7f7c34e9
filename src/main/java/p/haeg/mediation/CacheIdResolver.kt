/*
 * Resolves a cache id from the loaded ad once at construction, then passes it to the inherited bid
 * parser whenever a winning bid is extracted.
 */
package p.haeg.mediation

import android.util.ArrayMap
import java.lang.ref.WeakReference

internal class CacheIdResolver(adNetworkParams: AdNetworkParams, private val uuidReflectionId: ReflectionId) :
    PrebidBidParser(adNetworkParams) {

    private var cacheId: String? = null

    init {
        try {
            resolveCacheId()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun extractWinningBid(adView: WeakReference<Any?>) {
        try {
            parseBidResponse(adView, cacheId.orEmpty())
        } catch (e: Exception) {
        }
    }

    private fun resolveCacheId() {
        // Finds the key inside the loaded ad, then reads its value from the map that holds it; no
        // loaded ad, a parent that isn't a map, or a value that isn't a string leaves cacheId
        // null.
        cacheId = (AdDataFactory.findByKey(
            uuidReflectionId,
            adNetworkParams.loadedAd ?: return,
            KEY_CACHE_ID,
            getNetworkConfig()?.getAdNetworkDetails()?.md
        )?.parent as? ArrayMap<*, *>)?.get(KEY_CACHE_ID) as? String
    }

    companion object {
        private const val KEY_CACHE_ID = "hb_cache_id"
    }
}
