/*
 * Finds the IronSource ad object that sits behind a loaded ad, based on the mediator that served
 * it. IronSource and LevelPlay ads are found either by a demand-source predicate or through a
 * reflected map of instances. MAX ads are found through the bid response. Any other mediator gets
 * the loaded ad unchanged. The lookups store their result in adNetworkParams.mediatedAd and
 * adFlag, so later readers see what was found.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

class IronSourceAdNetwork(override val adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter() {
    fun isCorrectAdData(adDataIdentification: String?): Boolean {
        // The demand-source entry matches only on the exact key, so instance id "7" matches only
        // "IronSource_7".
        return adDataIdentification == "IronSource_${adNetworkParams.mediatorExtraData.getInstanceId()}"
    }

    override fun createAdapter(): AdNetworkHandler {
        return IronSourceInterstitialFactory().create(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                resolveIronSourceAd()
            }

            AdSdk.MAX -> {
                loadMaxAd()
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }
    }

    /**
     * This network has no handle pair; only createAdapter builds a handler.
     */
    override fun createHandle() = null

    /**
     * LevelPlay interstitials are searched by demand source; all others are looked up through the
     * IronSource instance map.
     */
    fun resolveIronSourceAd(): Any? {
        return if (LevelPlayAdHelper.isLevelPlayInterstitial(adNetworkParams.loadedAd))
            loadDemandSourceAd()
        else
            findLoadedAdInstance()
    }

    fun loadDemandSourceAd(): Any? {

        // When a match is found it becomes mediatedAd and adFlag is true. When none is found, both
        // are reset so an earlier match does not linger.
        return runSafely {
            LevelPlayAdHelper.getServerDataByPredicate(
                adNetworkParams.loadedAd,
                "demandSourceName",
                ::isCorrectAdData
            )?.apply {
                adNetworkParams.adFlag = true
                adNetworkParams.mediatedAd = this
            } ?: run {
                adNetworkParams.adFlag = false
                adNetworkParams.mediatedAd = null
            }
            null
        }
    }

    /**
     * The stored map is tried first by instance id. On a miss, a field named IronSource is
     * searched up to depth 4 in the loaded ad. Its mDemandSourceToISAd map is cached with
     * setStoredAds, and the entry "IronSource_<instanceId>" is returned.
     */
    fun findLoadedAdInstance(): Any? {
        getStoredAds()
            ?.get(adNetworkParams.mediatorExtraData.getInstanceId())
            ?.let { return it }
        return adNetworkParams.loadedAd?.let {
            ReflectionUtils3.findField(
                it, "IronSource", 4
            )
        }?.let {
            ReflectionUtils2.getFieldValue(
                it.value, "mDemandSourceToISAd",
                clazz = Map::class.java,
                depth = 0
            )
        }?.run {
            runSafely {
                setStoredAds(this as? Map<String, Any>)
                this["IronSource_${adNetworkParams.mediatorExtraData.getInstanceId()}"]
            }
        }
    }

    /**
     * Records the MAX bid response as the mediated ad, or clears it when there is none. The loaded
     * ad itself is always returned.
     */
    fun loadMaxAd(): Any? {
        MaxAdHelper.getBidResponse(adNetworkParams.loadedAd)?.apply {
            adNetworkParams.adFlag = true
            adNetworkParams.mediatedAd = this
        }
            ?: run {
                adNetworkParams.adFlag = false
                adNetworkParams.mediatedAd = null
            }
        return adNetworkParams.loadedAd
    }
}
