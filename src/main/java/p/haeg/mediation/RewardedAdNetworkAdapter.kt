/*
 * Creates a PangleRewardedAdapter and, in getAdObject, extracts the Pangle rewarded object from
 * the mediation's ad by reflection, choosing the path by mediator SDK. ADMOB, GAM, MAX, ADMOST and
 * GRAVITE resolve a PAGRewardedAd using configured lookup details. LevelPlay and ironSource walk
 * the adapter's slot-to-listener maps. Any other mediator returns loadedAd unchanged.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

internal class RewardedAdNetworkAdapter(override val adNetworkParams: AdNetworkParams) : AdNetworkAdapter() {
    /**
     * The JvmName keeps this function from clashing with the JVM getter generated for the
     * adNetworkParams property.
     */
    @JvmName("networkParams") fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): AdNetworkHandler {
        return PangleRewardedAdapter(this.getAdNetworkParams())
    }

    override fun createHandle(): Any? {
        return null
    }

    override fun getAdObject(): Any? {
        return when (getAdNetworkParams().mediatorExtraData.getMediatorSdk()) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getPangleRewardedObject()
            }
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
                getIronSourceRewardedListener()
            }
            else -> {
                getAdNetworkParams().loadedAd
            }
        }
    }

    private fun getIronSourceRewardedListener(): Any? {
        if(!AdUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")){
            return null
        }
        if(!AdUtils.isClassAvailable("com.ironsource.mediationsdk.AbstractAdapter")){
            return null
        }
        // Each step returns null as soon as something is missing. The chain is: the object
        // findField locates on the cached LevelPlay ad, its rewarded-video listener map, the
        // BaseAdAdapter inside that listener, the AbstractAdapter inside it, and finally its
        // ad-listener map.
        val adapter = ReflectionUtils3.findField(LevelPlayAdHelper.getCachedOrLoadedAd(), "Pangle", 0)
            ?.value as? AbstractAdapter ?: return null
        val mSlotIdToRewardedVideoListener = getIronSourceMapValue(adapter, "mSlotIdToRewardedVideoListener")
            ?: return null

        val baseAdAdapter = ReflectionUtils3.resolve(
            BaseAdAdapter::class.java,
            LevelPlayAdHelper.unwrapWeakReference(mSlotIdToRewardedVideoListener),
            0
        ) ?: return null

        val abstractAdapter = ReflectionUtils3.resolve(AbstractAdapter::class.java, baseAdAdapter, 0) ?: return null

        return getIronSourceMapValue(abstractAdapter, "mSlotIdToRewardedVideoAdListener")

    }

    private fun getIronSourceMapValue(abstractAdapter: AbstractAdapter?, propertyName: String): Any? {
        val map = ReflectionUtils2.getFieldValue(abstractAdapter, propertyName, Map::class.java)
        // Takes the first value in the map's iteration order; an absent or empty map gives null.
        return map?.values?.firstOrNull()
    }

    private fun getPangleRewardedObject(): Any? {
        if (!AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")){
            return null
        }
        val (dds, idRes) = AdConfigManager.getDefaultInstance()
            .getAdapter(AdSdk.PANGLE, AdFormat.REWARDED)
            .let { (it as PangleRewardedConfig) }
            .let {
                // With MAX as mediator, the MAX object details and id are used. Every other
                // mediator that reaches this point uses the Google object details.
                if (getAdNetworkParams().mediatorExtraData.getMediatorSdk() == AdSdk.MAX) {
                    Pair(it.getMaxObject().md.toInt(), ReflectionId.PANGLE_MAX_OBJECT)
                } else {
                    Pair(it.getGoogleObject().md.toInt(), ReflectionId.PANGLE_GOOGLE_OBJECT)
                }
            }
        return ReflectionUtils3.resolve(
            idRes,
            PAGRewardedAd::class.java,
            this.getAdNetworkParams().loadedAd,
            dds
        )
    }
}
