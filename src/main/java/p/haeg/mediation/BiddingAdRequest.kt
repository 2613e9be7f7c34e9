/*
 * Network, mediator and ad unit all come from one MediatorExtraData. The data holder and ad type
 * are fixed at construction and returned as given. When the ad loads, a weak reference to it is
 * handed to the base as the hierarchy to watch.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * Tracks an ad won through the app's in-app bidding (Prebid, Amazon, Nimbus) for its handler:
 * the network and mediator come from the mediator data, the ad's data from the bidding network's
 * extractor, and full-screen ads are watched in their display activities.
 */
class BiddingAdRequest(
    val bidding: InAppBidding,
    displayActivityClassNames: List<String>?,
    val adDataHolder: AdDataHolder<*>?,
    private val mediatorExtraData: MediatorExtraData,
    private val adType: AdType?,
    eventBus: EventBus?,
) : ForegroundAdBase(displayActivityClassNames, eventBus) {

    override fun getAdSdk(): AdSdk = mediatorExtraData.adNetworkSdk

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getAdType(): AdType? = adType

    override fun getDataHolder(): AdDataHolder<*>? = adDataHolder

    /** The winning bid's markup, when the extractor found it to be VAST. */
    override fun getVastContent(): String? =
        (adDataHolder as? AdDataExtractor<*>)?.takeIf { it.getAdFormatType() == AdDataType.VAST }?.getData() as? String

    /**
     * The loaded ad is the container this tracker watches; it is held weakly.
     */
    override fun onAdLoaded(ad: Any?) {
        // A null ad passes a null reference. The weak hold does not keep the ad alive once the app
        // releases it.
        setHierarchyRef(ad?.let { WeakReference(it) })
    }
}
