package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup

/**
 * Finds the player view in the Activity's view hierarchy and attaches its first child.
 */
class PlayerViewAdapter(playerParams: PlayerParams) : PlayerFallbackAdapter(playerParams) {

    override fun onAdEvent(activity: Any?, callback: PlayerInfoListener) {
        (activity as? Activity)?.let {
            // Only the first child of the matched ViewGroup is attached; an empty group or
            // non-ViewGroup match attaches nothing.
            val view = ViewFinder.findViewByClassName(it, playerConfig().playerViewPackageKeys.toTypedArray()) as? ViewGroup
            view?.getChildAt(0)?.let { player ->
                super.onAdEvent(player, callback)
            }
        }
    }
}
