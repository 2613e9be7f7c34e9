/*
 * When an ad event arrives and ads are allowed, this searches the event object asynchronously for
 * a MediaPlayer. It reports the player's duration with an unknown mute state and mutes the player.
 * If no player is found, it hands the event to PlayerFallbackAdapter. onReady stops polling.
 */
package p.haeg.mediation

import android.media.MediaPlayer
import com.mibefen.sdk.engine.AdSdk

class MediaPlayerHolder(playerParams: PlayerParams) : ViewFinderBase(playerParams), AdCallback {

    override fun onReady() {
        cancelPolling()
    }

    private fun muteVolume(mediaPlayer: MediaPlayer?) {
        try {
            mediaPlayer?.setVolume(0f, 0f)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun onAdEvent(obj: Any?, callback: PlayerInfoListener) {
        if (!MuteHelper.isAdsAllowed()) return
        if (obj == null) return
        // handlePlayer does nothing for a null player, so the fallback is the only action in that
        // case.
        searchViewAsync(MediaPlayer::class.java, obj) { mediaPlayer ->
            handlePlayer(mediaPlayer, callback)
            if (mediaPlayer == null) {
                PlayerFallbackAdapter(playerParams).onAdEvent(obj, callback)
            }
        }
    }

    private fun handlePlayer(player: MediaPlayer?, callback: PlayerInfoListener) {
        if (player != null) {
            val isPangle = playerParams.adSdk == AdSdk.PANGLE
            // A player that is not yet playing, or any Pangle player, waits for the first rendered
            // frame. Only then does it report duration.
            if (!player.isPlaying || isPangle) {
                // Report once rendering actually starts, then detach the listener
                player.setOnInfoListener { mediaPlayer, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        notifyDuration(mediaPlayer, callback, mediaPlayer.duration)
                        // Removing the listener means the duration is reported at most once per
                        // player.
                        player.setOnInfoListener(null)
                    }
                    // Returning false tells MediaPlayer that this listener did not consume the
                    // info event.
                    false
                }
            } else {
                notifyDuration(player, callback, player.duration)
            }
            // The player is muted right away. notifyDuration mutes it again when the deferred
            // report fires.
            muteVolume(player)
        }
    }

    private fun notifyCallback(callback: PlayerInfoListener, duration: Int) {
        // The Int duration from MediaPlayer is widened to Long. Mute state is Unknown because the
        // previous volume is never read.
        callback.onPlayerInfo(
            PlayerInfo(
                MuteState.Unknown,
                true,
                duration.toLong()
            )
        )
    }

    private fun notifyDuration(
        mediaPlayer: MediaPlayer?,
        callback: PlayerInfoListener,
        duration: Int
    ) {
        muteVolume(mediaPlayer)
        notifyCallback(callback, duration)
    }
}
