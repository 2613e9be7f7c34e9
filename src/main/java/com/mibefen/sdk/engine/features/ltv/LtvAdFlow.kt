/*
 * Records one ad's lifetime-value data in an LtvAd and saves it to LtvAdStorage as ad events
 * arrive. create builds the record only when LTV is enabled, and fillEventsData binds handlers to
 * event types. Each handler writes timestamps, click counts, revenue or ad identifiers onto the
 * shared ltvAd and then saves it on an IO coroutine, but only after onParamsReady has set a
 * non-empty impression id. A close or a block triggers finish after the save completes, and
 * releaseResources closes a banner that is still open before finishing.
 */
package com.mibefen.sdk.engine.features.ltv

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import p.haeg.mediation.AdConfigManager
import p.haeg.mediation.EventsDataProvider
import p.haeg.mediation.AdSdkManager
import p.haeg.mediation.CompletableTask
import p.haeg.mediation.EventBus
import p.haeg.mediation.EventBusParams
import p.haeg.mediation.AdEvent
import p.haeg.mediation.FeatureData
import p.haeg.mediation.SdkSession
import p.haeg.mediation.LtvAdStorage
import p.haeg.mediation.AdRequestPayload
import p.haeg.mediation.ScopeManager

class LtvAdFlow(private val adFormat: AdFormat?=null) : CompletableTask(),
    EventsDataProvider {

    /**
     * Set only by fillEventsData, so getEventsData throws if it is called before fillEventsData.
     */
    private lateinit var eventsData: List<EventBusParams<*>>
    override fun getEventsData(): List<EventBusParams<*>> = eventsData
    /**
     * Stays null when LTV is disabled or create has not run, and every handler then does nothing.
     */
    private var ltvAd: LtvAd? = null
    /**
     * Kept so that unregisterParamsForNativeAds can unsubscribe the same instance it subscribed.
     */
    private var nativeAdParamsEvent: EventBusParams<AdRequestPayload>? = null

    private fun onAdClicked(ad: Any?) {
        ltvAd?.let {
            // The incremented count is persisted only once imp_id has been set.
            it.ad_clicks++
            updateRecordInDB()
        }
    }

    private fun onAdClosed(ad: Any?) {
        ltvAd?.let {
            it.ad_close_ts = System.currentTimeMillis()
        }
        updateRecordInDB {
            finish()
        }
    }

    private fun onAdDisplayed(ad: Any?) {
        ltvAd?.let {
            it.ad_display_ts = System.currentTimeMillis()
        }
        updateRecordInDB()
    }

    /**
     * A null featureData neither changes nor saves the record.
     */
    private fun onFeatureDataPrepared(featureData: FeatureData?) {
        featureData?.let {
            ltvAd?.let { ltvAd ->
                ltvAd.ad_loaded_ts = featureData.loadedTs
            }
            updateRecordInDB()
        }
    }

    /**
     * The record is read again inside the coroutine, so the save uses field values from when it
     * runs, not from when it was launched.
     */
    private fun updateRecordInDB() {
        ltvAd?.let {
            if (!it.imp_id.isNullOrEmpty()) {
                ScopeManager.getDefaultScope().launch(Dispatchers.IO) {
                    ltvAd?.let {
                        LtvAdStorage.save(it)
                    }
                }
            }
        }
    }

    /**
     * invokeOnCompletion runs the callback whether the save finishes normally, fails or is
     * cancelled.
     */
    private fun updateRecordInDB(dbUpdateCallback: () -> Unit) {
        ltvAd?.let {
            if (!it.imp_id.isNullOrEmpty()) {
                ScopeManager.getDefaultScope().launch(Dispatchers.IO) {
                    ltvAd?.let {
                        LtvAdStorage.save(it)
                    }
                }.invokeOnCompletion {
                    dbUpdateCallback()
                }
            }
        }
    }

    override fun create(onDoneCallback: () -> Unit): CompletableTask? {

        // Returning null means no task exists and ltvAd stays null.
        if (!AdSdkManager.blockListConfig.isLtvEnabled) {
            return null
        }

        ltvAd = LtvAd(SdkSession.sessionUuid.toString())
        return super.create(onDoneCallback)
    }

    override fun fillEventsData() {
        val eventList = mutableListOf<EventBusParams<*>>()
        // Native ads get no display, close or feature-data handlers. Their display time is copied
        // from the load time in onParamsReady.
        if (adFormat != AdFormat.NATIVE) {
            eventList.add(EventBusParams(AdEvent.ON_AD_DISPLAYED, this::onAdDisplayed))
            eventList.add(EventBusParams(AdEvent.ON_AD_CLOSED, this::onAdClosed))
            eventList.add(EventBusParams(AdEvent.ON_FEATURE_DATA_PREPARED, this::onFeatureDataPrepared))
        }
        eventList.add(EventBusParams(AdEvent.ON_AD_LOADED, this::onAdLoaded))
        eventList.add(EventBusParams(AdEvent.ON_AD_BLOCKED, this::onAdBlocked))
        eventList.add(EventBusParams(AdEvent.ON_PARAMS_READY, this::onParamsReady))
        eventList.add(EventBusParams(AdEvent.ON_REVENUE_EXTRACTED, this::onRevenueExtracted))
        eventList.add(EventBusParams(AdEvent.ON_AD_CLICKED, this::onAdClicked))
        eventsData = eventList
    }

    /**
     * Synchronized on this instance, so two calls to this method cannot overlap.
     */
    @Synchronized
    fun onAdBlocked(array: Array<AdBlockReason>?) {
        array?.let { reasonsArray ->
            ltvAd?.let {
                // Reason ids go into a set, so duplicates collapse: reasons with ids 3, 3 and 5
                // give {3, 5}.
                it.blocked_triggers = reasonsArray.map { it.id }.toHashSet()
            }
            ltvAd?.let {
                it.ad_close_ts = System.currentTimeMillis()
            }
            updateRecordInDB {
                finish()
            }
        }
    }

    fun onAdLoaded(ad: Any?) {
        ltvAd?.let {
            val tempTs = System.currentTimeMillis()
            // -1 marks an unset load time. For example, a first load at 1000 sets it to 1000, and
            // a later load at 2000 leaves it at 1000 without saving.
            if (it.ad_loaded_ts == -1L || it.ad_loaded_ts >= tempTs) {
                it.ad_loaded_ts = tempTs
                updateRecordInDB()
            }
        }
    }

    fun onParamsReady(params: AdRequestPayload?) {
        params?.let {
            ltvAd?.let {
                // Setting imp_id here is what lets updateRecordInDB start persisting the record.
                it.imp_id = params.impressionId.toString()
                it.creative_id = params.buildCreativeId()
                it.padf = params.primaryAdFormat.id
                it.mediation = params.mediatorSdk.id.toInt()
                it.mediation_ver =
                    AdConfigManager.getDefaultInstance().getAdapterVersion(params.mediatorSdk)
                it.ad_network = params.adSdk.id.toInt()
                it.ad_network_ver = AdConfigManager.getDefaultInstance().getAdapterVersion(params.adSdk)
                params.extraData?.let {
                    // A missing revenue key gives 0.0, which still overwrites any earlier revenue.
                    it.optDouble("revenue", 0.0).let {
                        this.ltvAd?.let { ltvAd ->
                            ltvAd.revenue = it
                        }
                    }
                }
            }
            // Banners and native ads have no separate display event, so their load time counts as display time
            ltvAd?.let {
                // padf holds the primary ad format id set a few lines above.
                if (it.padf == AdFormat.BANNER.id || it.padf == AdFormat.NATIVE.id) {
                    it.ad_loaded_ts.let { ltvAd?.ad_display_ts = it }
                }
            }
            updateRecordInDB()
        }
    }

    fun onRevenueExtracted(revenueData: JSONObject?) {
        ltvAd?.let {
            revenueData?.let {
                // A missing key gives 0.0, so a revenue update without a value resets revenue to
                // zero.
                it.optDouble("revenue", 0.0).let {
                    ltvAd?.revenue = it
                }
                it.optString("precision").let {
                    ltvAd?.precision = it
                }
                updateRecordInDB()
            }
        }
    }

    fun registerParamsForNativeAds(eventBus: EventBus) {
        // When disabled, nativeAdParamsEvent stays null, so a later unregister call does nothing.
        if (!AdSdkManager.blockListConfig.isLtvEnabled) {
            return
        }
        nativeAdParamsEvent = EventBusParams(AdEvent.ON_PARAMS_READY, this::onParamsReady)
        nativeAdParamsEvent?.let {
            eventBus.subscribeOne(it)
        }
    }

    override fun releaseResources() {
        // A banner that was never closed gets its close recorded before finishing
        ltvAd?.let {
            it.padf?.let {
                if (it == AdFormat.BANNER.id) {
                    ltvAd?.let {
                        if (it.ad_close_ts == -1L) {
                            onAdClosed(null)
                            // Returns early because onAdClosed calls finish itself once its save
                            // completes.
                            return@releaseResources
                        }
                    }
                }
            }
        }
        // Reached for non-banner formats, for banners already closed, or when padf or ltvAd is
        // null.
        finish()
    }

    fun unregisterParamsForNativeAds(eventBus: EventBus) {
        if (AdSdkManager.blockListConfig.isLtvEnabled) {
            nativeAdParamsEvent?.let { nonNullAdParamsEvent ->
                eventBus.unsubscribeOne(nonNullAdParamsEvent)
                // Cleared so that a repeated unregister call does not unsubscribe again.
                nativeAdParamsEvent = null
            }
        }
    }
}
