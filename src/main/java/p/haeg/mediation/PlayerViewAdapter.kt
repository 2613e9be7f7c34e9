package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup

/**
 * Finds the player view in the Activity's view hierarchy and attaches its first child.
 */
class PlayerViewAdapter(playerParams: PlayerParams) : PlayerFallbackAdapter(playerParams) {

    override fun attach(activity: Any?, callback: AttachCallback) {
        (activity as? Activity)?.let {
            // Only the first child of the matched ViewGroup is attached; an empty group or
            // non-ViewGroup match attaches nothing.
            val view = ViewFinder.findViewByClassName(it, getPlayerParams().playerViewPackageKeys.toTypedArray()) as? ViewGroup
            view?.getChildAt(0)?.let { player ->
                super.attach(player, callback)
            }
        }
    }
}
