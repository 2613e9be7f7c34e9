/*
 * Holds the per-ad state an ad network adapter works with: mediator data, event bus, optional
 * listener and bidding objects, a view and controller set later, and a weak reference to the
 * loaded ad. Each instance creates its own background scope, which release() cancels after
 * clearing the other references.
 */
package p.haeg.mediation

import android.view.ViewGroup

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener

import java.lang.ref.WeakReference

class AdNetworkParams(
    val eventsBridge: AdConfig2?,
    val mediatorExtraData: MediatorExtraData,
    loadedAd: Any?,
    val eventBus: EventBus,
    val publisherEvents: AHListener? = null,
    val inAppBidding: InAppBidding? = null,
) {
    companion object {
        /**
         * Uses no SDK, a bare Any() placeholder and banner format with no loaded ad; the event bus
         * gets a background scope separate from the one the instance creates.
         */
        fun createDefault(): AdNetworkParams = AdNetworkParams(
            eventsBridge = AdConfig2(),
            mediatorExtraData = MediatorExtraData(
                AdSdk.NONE,
                Any(),
                AdFormat.BANNER,
            ),
            loadedAd = null,
            eventBus = EventBus(ScopeManager.createBackgroundScope()),
        )
    }

    var adView: ViewGroup? = null
    var adController: AdDataHolder<*>? = null
    var adFlag = false
    private var loadedFlag = false
    var mediatedAd: Any? = null
    var adListenerHolder: ScarBiddingRedirectData? = null
    val scope = ScopeManager.createBackgroundScope()

    /**
     * Weak, so these params do not keep the ad alive; loadedAd reads null once the ad is collected
     * or after release() clears it.
     */
    private var loadedAdRef: WeakReference<Any?> = WeakReference(loadedAd)
    val loadedAd: Any? get() = loadedAdRef.get()

    var adUnitKey: String = ""

    var isLoaded: Boolean
        get() = loadedFlag
        set(value) {
            loadedFlag = value
        }

    fun setLoadedAdRef(adView: Any) {
        this.loadedAdRef = WeakReference(adView)
    }

    fun hasInAppBidding() = inAppBidding != null

    fun hasAdListenerHolder() = adListenerHolder != null
    /**
     * Clears the raw tag before dropping the listener holder, since the holder is unreachable once
     * nulled; the scope is cancelled last.
     */
    fun release() {
        mediatorExtraData.release()
        loadedAdRef.clear()
        adController = null
        adListenerHolder?.clearRawTag()
        adListenerHolder = null
        ScopeManager.cancelScope(scope)
    }

}
