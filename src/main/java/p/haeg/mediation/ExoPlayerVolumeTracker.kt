/*
 * Finds an ExoPlayer inside an ad object, sets its volume to zero and reports a PlayerInfo with
 * mute state and duration to a PlayerInfoListener. The search in onAdEvent runs asynchronously. A
 * player that is already playing is reported at once. Otherwise a Player.Listener reports it when
 * playback reaches STATE_READY. Both paths stop early when the media3 classes are not on the
 * classpath.
 */
package p.haeg.mediation

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerVolumeTracker(
    playerParams: PlayerParams,
) : ViewFinderBase(playerParams), AdCallback {
    override fun onReady() {
        cancelPolling()
    }

    override fun onAdEvent(adObject: Any?, callback: PlayerInfoListener) {
        // The class is checked by name first, so the ExoPlayer class reference below is used only
        // when media3 is present.
        if (adObject == null || !AdUtils.isClassAvailable("androidx.media3.exoplayer.ExoPlayer")) return
        searchViewAsync(ExoPlayer::class.java, adObject) { exoPlayer ->
            if (exoPlayer != null) {
                muteVolume(exoPlayer)
                if (exoPlayer.isPlaying) {
                    notifyPlayerState(exoPlayer, callback)
                } else {
                    if (!AdUtils.isClassAvailable("androidx.media3.common.Player")) {
                        return@searchViewAsync
                    }
                    // Exceptions thrown while building or adding the listener are logged, not
                    // rethrown.
                    try {
                        val listener = object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                if (playbackState == Player.STATE_READY) {
                                    notifyPlayerState(exoPlayer, callback)
                                }
                            }
                        }
                        exoPlayer.addListener(listener)
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
            }
        }
    }

    /**
     * Returns the state found before muting. A volume of 0f gives Muted. Any other volume, for
     * example 0.5f, is set to 0f and gives UnMuted.
     */
    fun muteVolume(exoPlayer: ExoPlayer): MuteState {
        return if (exoPlayer.volume == 0f) {
            MuteState.Muted
        } else {
            exoPlayer.volume = 0f
            MuteState.UnMuted
        }
    }

    fun notifyPlayerState(
        exoPlayer: ExoPlayer,
        callback: PlayerInfoListener,
    ) {
        sendPlaybackEvent(
            callback,
            muteVolume(exoPlayer),
            exoPlayer.duration
        )
    }

    fun sendPlaybackEvent(
        callback: PlayerInfoListener,
        playbackState: MuteState,
        duration: Long,
    ) {
        // wasAbleToMute is always true here; duration is whatever the player reports at this
        // moment.
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = playbackState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    companion object Factory
}
