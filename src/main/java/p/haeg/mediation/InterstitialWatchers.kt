/*
 * Maps each supported mediator SDK to the class name of its interstitial watcher and builds that
 * watcher by reflection. create looks the name up, calls the class's constructor that takes
 * MediationParams, and casts the result. Reflective and linkage failures are logged and give null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * Builds the watcher (an AdHandlerBase) of an interstitial for its mediator. Each watcher refers
 * to its mediator's SDK, so it is loaded by name: an app without that SDK never loads it.
 */
internal object InterstitialWatchers {

    /**
     * An SDK missing from this map gets no watcher. Each class named here must have a public
     * constructor that takes one MediationParams.
     */
    private val watchers = mapOf(
        AdSdk.IRONSOURCE to "p.haeg.mediation.IronSourceInterstitialAdapter",
        AdSdk.LEVELPLAY to "p.haeg.mediation.LevelPlayInterstitialAdapter",
        AdSdk.MAX to "p.haeg.mediation.MaxInterstitialController",
        AdSdk.ADCOLONY to "p.haeg.mediation.AdColonyInterstitialAdapter",
        AdSdk.FYBER to "p.haeg.mediation.FyberInterstitialAdapter2",
        AdSdk.INMOBI to "p.haeg.mediation.InMobiInterstitialWrapper",
        AdSdk.MINTEGRAL to "p.haeg.mediation.MintegralInterstitialVideoWrapper",
        AdSdk.PANGLE to "p.haeg.mediation.PangleInterstitialAdapter2",
        AdSdk.YANDEX to "p.haeg.mediation.YandexInterstitialAdapter2",
        AdSdk.OPEN_WRAP_DFP to "p.haeg.mediation.PubMaticInterstitialAdapter",
    )

    /**
     * The watcher of the params' ad, or null when the mediator has none or it cannot be built.
     */
    fun create(params: MediationParams): AdController3? {
        val className = watchers[params.sdk] ?: return null
        return try {
            // A missing class, a missing constructor and an exception thrown inside the
            // constructor all arrive as ReflectiveOperationException.
            Class.forName(className)
                .getConstructor(MediationParams::class.java)
                .newInstance(params) as AdController3
        } catch (e: ReflectiveOperationException) {
            ErrorLogger.logException(e)
            null
        } catch (e: LinkageError) {
            ErrorLogger.logException(e)
            null
        }
    }
}
