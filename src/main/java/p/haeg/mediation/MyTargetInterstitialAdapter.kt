package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Interstitial adapter for MyTarget, built on a shared InterstitialAdapterHolder that the
 * companion loads from AdConfigManager.
 */
internal class MyTargetInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(
        adNetworkParams,
        createAdConfig(adNetworkParams),
        false,
    ) {
    init {
        initAdView(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun wrapView(view: Any?, adContent: String?): Any? {
        return view
    }

    override fun onViewReady(view: Any?) {
        handleAdView(view)
    }

    override fun setupAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Both the view and the extra data are needed, so the controller stays unchanged when
        // either is null.
        if (adView == null) return
        if (mediatorExtraData == null) return
        // The cast assumes the current controller's data holder is a MyTargetMetaDataExtractor,
        // and throws a ClassCastException otherwise.
        adController =
            MyTargetAdAdapter(
                ad = adView,
                displayActivityClassNames = getAdConfigHolder()?.getFeaturesParams()?.getDisplayActivityClassNameList(),
                adType = AdFormat.INTERSTITIAL,
                adFormat = adController.getAdDataHolder() as MyTargetMetaDataExtractor,
                mediatorExtraData = mediatorExtraData,
                eventBus = eventBus
            )
    }

    override fun onActivityReady(activity: Activity?) {
        super.onActivityReady(activity)
        if(activity != null) {
            val adDataHolder = this.adController.getAdDataHolder() as? MyTargetMetaDataExtractor
            // The player-data event is published only for video creatives, and only once an
            // activity is present.
            if (adDataHolder?.getCreativeType() == CreativeType.VIDEO) {
                eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
            }
        }
    }

    override fun getAdData(data: Any): JSONObject? {
        return this.adController?.getAdDataHolder()?.getData() as? JSONObject
    }

    override fun reset() {
        super.reset()
        // Reloads the shared holder after reset so later adapters pick up the current config, not
        // the holder cached when the class loaded.
        loadSharedAdapter()
    }

    override fun findAdView(view: Any?): Any? {
        return null
    }

    companion object {
        /**
         * Shared by every instance; the companion init fills it once, and reset() refreshes it.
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
            setAdapter(AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? InterstitialAdapterHolder)
        }

        /**
         * Runs during the superclass constructor call, so it may only use the params and companion
         * state, not instance fields.
         */
        fun createAdConfig(adNetworkParams: AdNetworkParams): AdConfigHolder {
            return AdConfigHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    adType = AdFormat.INTERSTITIAL,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    mediatorSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    mediatorName = adNetworkParams.mediatorExtraData.getMediatorName(),
                    playerRequestParams = createRequestParams(adNetworkParams)
                )
            )
        }

        /**
         * Requests JSON player data with an uncacheable response id, using whatever shared holder
         * was loaded last (possibly null).
         */
        private fun createRequestParams(adNetworkParams: AdNetworkParams): MyTargetPlayerParams {
            return MyTargetPlayerParams(
                getAdapter(),
                PlayerRequestParams(
                    receivedAdSdk = AdSdk.MYTARGET,
                    receivedAdFormat = AdFormat.INTERSTITIAL,
                    receivedResponseType = AdDataType.JSON,
                    scope = adNetworkParams.scope,
                    responseId = ReflectionId.UNCACHEABLE,
                    ioDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

    }
}
