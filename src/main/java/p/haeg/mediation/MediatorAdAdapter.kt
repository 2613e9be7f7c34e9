/*
 * Chooses the ad object to inspect from the mediator SDK and records on the params whether
 * mediated data was found. For IronSource and LevelPlay it looks up server data, either by a zone
 * id that matches the instance or ad unit id, or by instance id, and returns null as the ad
 * object. For MAX it stores the bid response and returns the loaded ad. Every lookup sets adFlag
 * and mediatedAd together: true with the found data, or false with null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * Adapter that selects which ad instance to process based on the configured SDK.
 */
class MediatorAdAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    /**
     * release sets this to null, and after that createAdapter returns null.
     */
    private var adResolver: AdapterFactory? = DefaultAdResolver()

    override fun createAdapter(): AdNetworkHandler? = adResolver?.createAdapter(getParams())

    override fun createHandle(): Any? = null

    override fun getAdObject(): Any? = when (getParams().mediatorExtraData.mediatorSdk) {
        AdSdk.IRONSOURCE -> resolveIronSourceAd()
        AdSdk.MAX -> resolveMaxAd()
        AdSdk.LEVELPLAY -> resolveIronSourceAd()
        else -> getParams().loadedAd
    }

    private fun getParams(): AdNetworkParams = adNetworkParams

    /**
     * The block ends with null, so the result lives only in mediatedAd and adFlag.
     */
    private fun resolveCampaignAd() = runSafely {
        LevelPlayAdHelper.getServerDataByInstanceId(
            getParams().loadedAd,
            getParams().mediatorExtraData.instanceId
        )?.let { campaignData ->
            getParams().adFlag = true
            getParams().mediatedAd = campaignData
        } ?: run {
            getParams().adFlag = false
            getParams().mediatedAd = null
        }

        null
    }

    private fun resolveZoneIdAd() = runSafely {
        LevelPlayAdHelper.getServerDataByPredicate(
            getParams().loadedAd,
            "zoneId",
            ::isCorrectAdData,
        )?.let { zoneId ->
            getParams().adFlag = true
            getParams().mediatedAd = zoneId
        } ?: run {
            getParams().adFlag = false
            getParams().mediatedAd = null
        }

        null
    }

    private fun resolveIronSourceAd(): Any? {
        // LevelPlay interstitials are matched by zoneId, and all other ads by instance id.
        return if (LevelPlayAdHelper.isLevelPlayInterstitial(getParams().loadedAd)) {
            resolveZoneIdAd()
        } else {
            resolveCampaignAd()
        }
    }

    private fun resolveMaxAd(): Any? {
        MaxAdHelper.getBidResponse(getParams().loadedAd)?.let { bidResponse ->
            getParams().adFlag = true
            getParams().mediatedAd = bidResponse
        } ?: run {
            getParams().adFlag = false
            getParams().mediatedAd = null
        }

        // Unlike the IronSource paths, MAX returns the loaded ad even when no bid response is
        // found.
        return getParams().loadedAd
    }

    override fun release() {
        adResolver = null
        super.release()
    }

    /**
     * Because Kotlin's == treats two nulls as equal, a null id matches when either configured id
     * is null.
     */
    private fun isCorrectAdData(adDataIdentification: String?): Boolean {
        return adDataIdentification == getParams().mediatorExtraData.instanceId || adDataIdentification == getParams().mediatorExtraData.adUnitId
    }
}
