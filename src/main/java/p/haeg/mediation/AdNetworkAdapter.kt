/*
 * Both resolved pieces are lazy: handler calls createAdapter at most once, even when it returns
 * null, and referent calls getAdObject once and then only reads the weak reference. release drops
 * both, so the next handler read returns null instead of building again, while the next referent
 * read resolves the object afresh. The companion keeps one process-wide map that any instance can
 * read or replace.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * Resolves one loaded ad for its network: finds the network's own ad object inside the
 * mediator's ad and builds the handler that watches it. AdNetworkSelector gives one per load.
 */
abstract class AdNetworkAdapter {

    abstract val adNetworkParams: AdNetworkParams

    /** Builds the handler that watches the resolved ad; null when the network has none for it. */
    abstract fun createAdapter(): AdNetworkHandler?

    /** The network's ad object, found in the mediator's ad. */
    abstract fun getAdObject(): Any?

    /** Native networks give the details of their native ad here; the others give null. */
    abstract fun createHandle(): Any?

    private var handlerCreated = false
    private var adHandler: AdNetworkHandler? = null
    private var adRef: WeakReference<Any?>? = null

    /**
     * The handler, built on first use. The caller that takes it also releases it.
     */
    val handler: AdNetworkHandler?
        get() {
            if (!handlerCreated) {
                // The flag is set before createAdapter runs, so a null result, or a createAdapter
                // that throws, is never retried.
                handlerCreated = true
                adHandler = createAdapter()
            }
            return adHandler
        }

    /**
     * The resolved ad object. It is looked up once and held weakly, so it is null once collected.
     */
    val referent: Any?
        get() = (adRef ?: WeakReference(getAdObject()).also { adRef = it }).get()

    /** The native details, for the networks that give them. */
    val nativeDetails: AdInfoPair?
        get() = createHandle() as? AdInfoPair

    open fun release() {
        adHandler = null
        adRef?.clear()
        adRef = null
    }

    companion object {
        /**
         * Full-screen ads that a resolver found and stored by ad unit id, for the loads that
         * follow.
         */
        private var storedAds: Map<String, Any?>? = null

        @JvmStatic
        fun getStoredAds(): Map<String, Any?>? = storedAds

        @JvmStatic
        fun setStoredAds(ads: Map<String, Any?>?) {
            storedAds = ads
        }
    }
}
