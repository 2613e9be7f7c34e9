/*
 * Monitors rewarded ad display and forwards each activity or dialog display to the registered
 * rewarded display listener on the main dispatcher. create lets the base task through only when a
 * positive per-network rewarded timeout is configured. In that case it sets publisherTimeout to
 * the larger of that timeout and a tracking value.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

class RewardedDisplayAd(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    private val adUnitId: String?,
    getForegroundClosableObject: (() -> Any?)?
) : AdDisplayMonitor(
    eventBus = eventBus,
    coroutineScope = coroutineScope,
    mediation = mediation,
    adNetwork = adNetwork,
    adFormat = AdFormat.REWARDED,
    classNameList = classNameList,
    getForegroundClosableObject = getForegroundClosableObject
) {
    override fun create(onDoneCallback: () -> Unit): CompletableTask? {
        // A null base result ends early, before any timeout is read.
        val superResult = super.create(onDoneCallback) ?: return null

        // A missing timeout map, or no entry for this network, gives 0, which makes create return
        // null.
        val thresholdMillis = AdQualitySdkManager.interstitialCache
            .getRewardedTimeouts()?.get(adNetwork)
            ?.toLong() ?: 0L

        // When the A/B config enables rewarded, tracking contributes 0 and the configured timeout
        // alone decides.
        val trackingMillis = if (AdSdkManager.abTestConfig.isAdFormatEnabled(AdFormat.REWARDED)) {
            0L
        } else {
            trackingState
                .restrictedCacheMinutes
        }

        if (thresholdMillis > 0) {
            // For example, a threshold of 3000 with tracking 0 gives publisherTimeout 3000.
            publisherTimeout = max(
                thresholdMillis,
                trackingMillis
            )
            // Reached only with a positive threshold, right after publisherTimeout was set to at
            // least that value.
            return if (AdQualitySdkManager.getRewardedDisplayListener() != null || publisherTimeout > 0) superResult else null
        }
        return null
    }

    override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        activity?.let {
            // The listener is looked up when the coroutine runs on the main thread, and a null
            // adUnitId is sent as an empty string.
            coroutineScope.launch(Dispatchers.Main) {
                AdQualitySdkManager.getRewardedDisplayListener()?.onRewardedAdDisplayedByActivity(
                    activity,
                    adNetwork,
                    adUnitId ?: ""
                )
            }
        }
    }

    override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        dialog?.let {
            coroutineScope.launch(Dispatchers.Main) {
                AdQualitySdkManager.getRewardedDisplayListener()?.onRewardedAdDisplayedByDialog(
                    dialog,
                    adNetwork,
                    adUnitId ?: ""
                )
            }
        }
    }
}
