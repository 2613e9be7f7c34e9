/*
 * Stops ExoPlayer playback found inside player data that PlayerEventCoordinator passes to block.
 * block searches that data asynchronously for an ExoPlayer; once one is found it is stopped and
 * its media items are cleared, and a listener repeats this each time the player becomes ready
 * again. release stops the coordinator that feeds block.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class ExoPlayerController(
    eventBus: EventBus,
    playerParams: PlayerParams
) : ViewFinderBase(playerParams) {

    private val playerListener = PlayerEventCoordinator(
        eventBus,
        playerParams,
        ::block
    )

    fun release() {
        playerListener.stop()
    }

    fun block(playerData: Any?) {
        if (playerData == null) return
        // Both checks come before the ExoPlayer::class reference below, so nothing is searched
        // when there is no data or the ExoPlayer library is absent from the app.
        if (!AdUtils.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return

        val onAdInfoRetrieved: (ExoPlayer?) -> Unit = { player ->
            if (player != null) {
                player.stopAndClear()

                // The listener needs the Player interface; without it the player is stopped only
                // once and can restart when ready.
                if (AdUtils.isClassAvailable("com.google.android.exoplayer2.Player")) {
                    try {
                        // Stop the player again as soon as it becomes ready
                        player.addListener(object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                if (playbackState == Player.STATE_READY) {
                                    player.stopAndClear()
                                }
                            }
                        })
                    } catch (e: Exception) {
                        // A failure to add the listener is only logged, because the one-time stop
                        // above has already taken effect.
                        ErrorLogger.logException(e)
                    }
                }
            }
        }
        searchViewAsync(ExoPlayer::class.java, playerData, onAdInfoRetrieved)
    }

    private fun ExoPlayer.stopAndClear() {
        stop()
        clearMediaItems()
    }
}
