/*
 * On each ad event, finds an object with a setIsQuiet method inside the player view and calls it
 * with true, unless MuteHelper.isAdsAllowed() is false or the view is null.
 */
package p.haeg.mediation

internal class PlayerMuter(
    playerParams: PlayerParams
) : ViewFinderBase(playerParams), AdCallback {
    override fun onReady() {
        cancelPolling()
    }

    override fun onAdEvent(playerView: Any?, callback: PlayerInfoListener) {
        if (!MuteHelper.isAdsAllowed() || playerView == null) return
        // The search matches on method name only; with no match the method returns without acting.
        val player = ReflectionUtils3.search(ReflectionId.UNCACHEABLE, playerView, 4) { _, _, value -> value.javaClass.methods.any { it.name == "setIsQuiet" } }?.value ?: return
        try {
            player.javaClass.methods.filter {
                it.name == "setIsQuiet"
            }.getOrNull(0)?.invoke(player, true)
        } catch (e: Exception) {
            // reflection failures are ignored
        }
    }
}
