/*
 * Reports playback of a rewarded ad that plays through an Android MediaPlayer. When MuteHelper
 * allows ads, onAdEvent searches the ad's view tree asynchronously for a MediaPlayer. A player
 * that is already playing is reported at once. Otherwise the report waits for the first rendered
 * video frame. The player's volume is set to zero either way. If no player is found, the event
 * goes to ExoPlayerTracker's handling.
 */
package p.haeg.mediation

import android.media.MediaPlayer

class MyTargetRewardedPlayer(config: BaseAdConfig?, playerParams: PlayerParams) :
    ExoPlayerTracker(config, playerParams, ReflectionId.MYTARGET_REWARDED_JSON_EXOPLAYER) {

    override fun onReady() {
        cancelPolling()
    }

    override fun onAdEvent(ad: Any?, callback: PlayerInfoListener) {
        if (MuteHelper.isAdsAllowed()) {
            ad?.let { rootView ->
                searchViewAsync(MediaPlayer::class.java, rootView) { player ->
                    if (player != null) {
                        if (player.isPlaying) {
                            startPlayback(player, callback, player.duration)
                        } else {
                            // The listener removes itself after the first render-start event, so
                            // the callback fires only once per player. Returning false marks the
                            // event as not handled.
                            player.setOnInfoListener { mp, what, _ ->
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    startPlayback(mp, callback, mp.duration)
                                    player.setOnInfoListener(null)
                                }
                                false
                            }
                        }

                        // This mute runs right away, even while waiting for rendering.
                        // startPlayback mutes again when the report is made.
                        stopVolume(player)

                    } else {
                        super.onAdEvent(rootView, callback)
                    }
                }
            }
        }

    }

    private fun stopVolume(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.let {
            runSafely {
                mediaPlayer.setVolume(0F, 0F)
            }
        }
    }

    private fun startPlayback(
        mediaPlayer: MediaPlayer?,
        callback: PlayerInfoListener,
        duration: Int
    ) {
        stopVolume(mediaPlayer)
        notifyCallback(callback, duration)

    }

    private fun notifyCallback(callback: PlayerInfoListener, duration: Int) {
        // The duration comes from MediaPlayer in milliseconds and is widened unchanged: 30000
        // becomes 30000L.
        callback.onPlayerInfo(PlayerInfo(MuteState.Unknown, true, duration.toLong()))
    }
}
