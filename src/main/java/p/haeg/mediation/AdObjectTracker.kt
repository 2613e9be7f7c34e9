/*
 * Watches one AppLovin ad for the events that come before a forced close or a block on display
 * and, when one arrives, writes a relaunch delay value into the ad's JSON data. The tracker
 * subscribes to the three events on construction; clear() unsubscribes and drops the event bus, ad
 * reference and extractor. clear() also runs after the ad object is found in a handler, so later
 * events no longer reach this tracker.
 */
package p.haeg.mediation

import android.app.Activity

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.impl.sdk.AppLovinAdBase

import java.lang.ref.WeakReference

class AdObjectTracker(
    private var eventBus: EventBus?,
    private var adWeakRef: WeakReference<Any>?,
    private val adFormat: AdFormat,
    private val objectRefId: ReflectionId,
    private var extractor: AdDataExtractor<Any>?
) {
    init {
        eventBus?.run {
            subscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceClosed)
            subscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceClosed)
            subscribe(AdEvent.BEFORE_AD_BLOCKING_ON_DISPLAY, ::beforeAdForceClosed)
        }
    }

    /**
     * Prefers a value already held by an ObjectHolder extractor; otherwise resolves the
     * AppLovinAdBase object by reflection from the weakly held ad using the config data, giving
     * null if the config or ad is missing.
     */
    private fun loadAd(b: AdNetworkConfigs?): Any? = runSafely {
        (extractor as? ObjectHolder)?.value ?: b?.run {
            ReflectionUtils3.resolve(
                objectRefId,
                AppLovinAdBase::class.java,
                adWeakRef?.get(),
                dataConfig.md
            )
        }
    }

    fun clear() {
        eventBus?.run {
            unsubscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceClosed)
            unsubscribe(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceClosed)
            unsubscribe(AdEvent.BEFORE_AD_BLOCKING_ON_DISPLAY, ::beforeAdForceClosed)
        }
        adWeakRef?.clear()
        adWeakRef = null
        eventBus = null
        extractor = null
    }

    /**
     * The activity is only needed to match the event callback signature.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun beforeAdForceClosed(activity: Activity) {
        runSafely {
            if (AdUtils.isClassAvailable("com.applovin.impl.sdk.AppLovinAdBase")) {
                val b = AdConfigManager.getDefaultInstance()
                    .getAdapter(AdSdk.APPLOVIN, adFormat) as? AdNetworkConfigs
                // A null ad object returns without clearing, so the tracker stays subscribed and
                // tries again on the next event; a missing relaunch config still leads to clear().
                loadAd(b)?.also {
                    b?.arlcConfig?.let { asd ->
                        ReflectiveJsonFinder.findJsonObjectCached(
                            ReflectionId.APPLOVIN_ACTIVITY_RELAUNCH,
                            it,
                            asd.me,
                            asd.keys,
                            asd.md
                        )?.apply {
                            // Uses the configured key, or the default key when none is set; the
                            // value is arrvConfig's number as a Long, or -1 when that value is
                            // absent.
                            put(asd.value ?: "ad_reshow_delay_on_app_launch_ms", b.arrvConfig.md?.toLong() ?: -1L)
                        }
                    }
                } ?: return@runSafely
                clear()
            }
        }
    }
}
