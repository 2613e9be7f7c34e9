/*
 * Interstitial adapter for myTarget ads shown in com.my.target.common.MyTargetActivity. The
 * companion builds the feature config passed to the base constructor, including a
 * MyTargetRewardedPlayer that receives an InterstitialAdapterHolder kept in companion state. The
 * init block passes the loaded ad to onAdRendered, and bindAd wraps the ad in a MyTargetAdAdapter
 * that uses adNetworkParams.adController as its extractor. When the ad activity appears with a
 * video creative, ON_AD_PLAYER_DATA_READY is published on the event dispatcher.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class MyTargetInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(
        adNetworkParams,
        createAdConfig(adNetworkParams),
        false,
    ) {
    init {
        onAdRendered(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        return view
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
    }

    /**
     * adWrapper stays unchanged when either argument is null. The cast requires the controller
     * stored on adNetworkParams to implement AdMetaDataExtractor.
     */
    override fun bindAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null) return
        if (mediatorExtraData == null) return
        adWrapper =
            MyTargetAdAdapter(
                adObject = adView,
                classNameList = activityClassNames,
                adFormat = AdFormat.INTERSTITIAL,
                extractor = adNetworkParams.adController as AdMetaDataExtractor,
                mediatorExtraData = mediatorExtraData,
                eventBus = eventDispatcher
            )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        if(activity != null) {
            // The data holder comes from the wrapper built in bindAd. If it is not an
            // AdMetaDataExtractor, the creative check fails and nothing is published.
            val adDataHolder = this.adWrapper.getDataHolder() as? AdMetaDataExtractor
            if (adDataHolder?.getCreativeType() == CreativeType.VIDEO) {
                eventDispatcher.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
            }
        }
    }

    /**
     * Returns the wrapper's data only when it is a JSONObject, and null otherwise. The data
     * argument is not used.
     */
    override fun toJson(data: Any?): JSONObject? {
        return this.adWrapper?.getDataHolder()?.getData() as? JSONObject
    }

    /**
     * Reads the shared holder from AdConfigManager again. Because the holder lives in the
     * companion, the change reaches every adapter created afterwards.
     */
    fun reset() {
        loadSharedAdapter()
    }

    override fun transformAd(view: Any?): Any? {
        return null
    }

    companion object {
        /**
         * Shared by all instances. It is first filled when the companion is initialized and is
         * replaced only through reset.
         */
        private var sharedAdapter: InterstitialAdapterHolder? = null

        init {
            loadSharedAdapter()
        }

        private fun getAdapter(): InterstitialAdapterHolder? {
            return sharedAdapter
        }

        private fun setAdapter(holder: InterstitialAdapterHolder?) {
            sharedAdapter = holder
        }

        private fun loadSharedAdapter() {
            // If no config is returned, or it is not an InterstitialAdapterHolder, the holder
            // becomes null.
            setAdapter(AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? InterstitialAdapterHolder)
        }

        fun createAdConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    mediationSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    adUnitId = adNetworkParams.mediatorExtraData.getAdUnitId(),
                    playerMuter = createRequestParams(adNetworkParams)
                )
            )
        }

        /**
         * The player takes the holder current at creation time, so a later reset does not change
         * players already built.
         */
        private fun createRequestParams(adNetworkParams: AdNetworkParams): MyTargetRewardedPlayer {
            return MyTargetRewardedPlayer(
                getAdapter(),
                PlayerParams(
                    adSdk = AdSdk.MYTARGET,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.UNCACHEABLE,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

    }
}
