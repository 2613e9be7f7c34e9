/*
 * Passes only the direct ViewGroup children of a ViewGroup ad to the release; other ads, and
 * containers without such children, leave the registries untouched.
 */
package p.haeg.mediation

import android.view.ViewGroup

/**
 * Extra release work for a banner the app stops watching: a banner container's child views may be
 * registered in its place, so they are removed from the registries with it.
 */
internal object BannerAdCleaner {

    fun release(ad: Any) {
        val container = ad as? ViewGroup ?: return
        val children = (0 until container.childCount).mapNotNull { container.getChildAt(it) as? ViewGroup }
        if (children.isNotEmpty()) {
            AdQualitySdkManager.removeBannerViews(children)
        }
    }
}
