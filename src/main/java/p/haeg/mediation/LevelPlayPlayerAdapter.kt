/*
 * Finds the SimpleExoPlayer inside a LevelPlay ad, mutes it and reports the mute state and
 * duration to a PlayerInfoListener. onAdEvent searches asynchronously: a playing player is handled
 * at once, an idle one through a listener that waits for STATE_READY, and a missing player or
 * player class hands the event to PlayerFallbackAdapter. Nothing runs unless MuteHelper allows
 * ads.
 */
package p.haeg.mediation

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

internal class LevelPlayPlayerAdapter(
    playerParams: PlayerParams
) : ViewFinderBase(playerParams), AdCallback {

    /**
     * Ends polling once the adapter is ready.
     */
    override fun onReady() {
        cancelPolling()
    }

    override fun onAdEvent(adObject: Any?, callback: PlayerInfoListener) {
        if (MuteHelper.isAdsAllowed()) {
            if (!AdUtils.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
                val fallbackAdapter = PlayerFallbackAdapter(buildPlayerParams())
                fallbackAdapter.onAdEvent(adObject, callback)
                return
            }
            adObject?.let {
                searchViewAsync(SimpleExoPlayer::class.java, it) { simpleExoPlayer ->
                    if (simpleExoPlayer == null) {
                        PlayerFallbackAdapter(buildPlayerParams()).onAdEvent(adObject, callback)
                    } else if (simpleExoPlayer.isPlaying) {
                        waitForPlayback(simpleExoPlayer, callback)
                    } else {
                        // Without the Player class no listener is added and the callback is never
                        // called.
                        if (!AdUtils.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.Player")) {
                            return@searchViewAsync
                        }
                        try {
                            simpleExoPlayer.addListener(object :
                                Player.DefaultEventListener() {
                                override fun onPlayerStateChanged(
                                    playWhenReady: Boolean,
                                    playbackState: Int
                                ) {
                                    // Reporting waits for STATE_READY, so mute and duration are
                                    // handled only once the player is ready.
                                    if (playbackState == Player.STATE_READY) {
                                        waitForPlayback(simpleExoPlayer, callback)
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

    private fun waitForPlayback(simpleExoPlayer: SimpleExoPlayer, callback: PlayerInfoListener) {
        val state = toggleMute(simpleExoPlayer)
        notifyPlaybackState(callback, state, simpleExoPlayer.duration)
    }

    private fun notifyPlaybackState(
        callback: PlayerInfoListener,
        state: MuteState,
        duration: Long
    ) {
        callback.onPlayerInfo(PlayerInfo(state, true, duration))
    }

    /**
     * Returns the state before this call: an already silent player gives Muted, otherwise the
     * volume is set to 0 and UnMuted is returned.
     */
    private fun toggleMute(simpleExoPlayer: SimpleExoPlayer): MuteState {
        if (simpleExoPlayer.volume == 0F) {
            return MuteState.Muted
        } else {
            simpleExoPlayer.volume = 0F
            return MuteState.UnMuted
        }
    }

    /**
     * The fallback gets a copy of the parameters with ReflectionId.UNCACHEABLE, leaving this
     * adapter's own parameters unchanged.
     */
    private fun buildPlayerParams() =
        playerParams.copy(
            reflectionId = ReflectionId.UNCACHEABLE
        )

}
