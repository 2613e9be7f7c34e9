/*
 * Finds an ExoPlayer inside an ad object, mutes it and reports the mute state and duration to a
 * PlayerInfoListener. onAdEvent searches asynchronously; a player already playing is reported at
 * once, otherwise a listener reports when the player reaches STATE_READY. onReady stops the base
 * class's polling.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class ExoPlayerVolumeAdapter(
    playerParams: PlayerParams
) : ViewFinderBase(playerParams), AdCallback {

    override fun onReady() {
        cancelPolling()
    }

    /**
     * Reports the state found before the call: volume 0 gives Muted and is left as is, any other
     * volume is set to 0 and gives UnMuted.
     */
    private fun mute(player: ExoPlayer): MuteState {
        if (player.volume == 0f) return MuteState.Muted
        player.volume = 0f
        return MuteState.UnMuted
    }

    private fun notifyPlayback(player: ExoPlayer, callback: PlayerInfoListener) {
        sendPlaybackState(callback, mute(player), player.duration)
    }

    override fun onAdEvent(
        any: Any?,
        callback: PlayerInfoListener
    ) {
        // Nothing happens unless MuteHelper allows it, the ad object is non-null and the ExoPlayer
        // class is present.
        if (!MuteHelper.isAdsAllowed()) return

        if (any == null) return
        if (!AdUtils.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return

        searchViewAsync(ExoPlayer::class.java, any) { player: ExoPlayer? ->
            if (player != null) {
                // Since this sets the volume to 0, the later notifyPlayback call finds it at 0 and
                // reports Muted, e.g. a player at 0.8 is muted here and reported as Muted.
                mute(player)
                if (player.isPlaying) {
                    notifyPlayback(player, callback)
                } else {
                    if (AdUtils.isClassAvailable("com.google.android.exoplayer2.Player")) {
                        try {
                            // Report the playback once the player becomes ready
                            player.addListener(object : Player.Listener {
                                override fun onPlaybackStateChanged(playbackState: Int) {
                                    super.onPlaybackStateChanged(playbackState)
                                    if (playbackState == Player.STATE_READY) {
                                        notifyPlayback(player, callback)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            ErrorLogger.logException(e)
                        }
                    }
                }
            }
        }
    }

    fun sendPlaybackState(
        callback: PlayerInfoListener,
        playbackState: MuteState,
        duration: Long
    ) {
        // The second PlayerInfo argument is always true here.
        callback.onPlayerInfo(PlayerInfo(playbackState, true, duration))
    }

}
