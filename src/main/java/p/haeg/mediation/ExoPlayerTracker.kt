/*
 * Finds the ExoPlayer inside an ad object, mutes it, and reports whether it was already muted.
 * onAdEvent gates the work on MuteHelper and on ExoPlayer being on the classpath. fetchPlayer then
 * polls reflectively for the player, using the config's dynamic poller settings. observePlayback
 * reports right away if the player is already playing, or waits for it to become ready. onReady
 * calls cancelPolling on the base finder.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Dispatchers

open class ExoPlayerTracker(
    private val config: BaseAdConfig?,
    playerParams: PlayerParams,
    private val additionalReflectionId: ReflectionId? = null
) : ViewFinderBase(playerParams), AdCallback {

    override fun onReady() {
        cancelPolling()
    }

    private fun fetchPlayer(ad: Any, callback: (ExoPlayer?) -> Unit) {

        // Without a dynamic poller config nothing is fetched, and the callback is never invoked.
        config?.exoplayerDynamicPoller?.let { details ->
            val params = DynamicPollerParams(
                initialDelay = details.initialDelayMS,
                timeoutMillis = details.timeoutMS,
                delayMultiplier = details.delayMultiplier,
                scope = playerParams.coroutineScope,
                backgroundDispatcher = Dispatchers.Default,
                dispatcher = Dispatchers.Main,
                cacheKey = playerParams.sharedPrefKeyForStats,
                tag = playerParams.sharedPrefKeyForStats,
            )

            // The lambda resolves the player from the ad by reflection, preferring
            // additionalReflectionId over the id in playerParams.
            AdViewLoader.create2(params, {
                ReflectionUtils3.resolve(
                    additionalReflectionId ?: playerParams.reflectionId,
                    ExoPlayer::class.java,
                    ad,
                    config.exoplayer.getMd()
                )
            }, callback)
        }
    }

    /**
     * Returns the state from before the call. A player at volume 0 reports Muted and is left
     * alone. Any other volume, for example 0.5, is set to 0 and reports UnMuted.
     */
    private fun muteAndReport(player: ExoPlayer): MuteState {
        return if (player.volume == 0f) {
            MuteState.Muted
        } else {
            player.volume = 0f
            MuteState.UnMuted
        }
    }

    private fun invokeCallback(callback: PlayerInfoListener, playbackState: MuteState, duration: Long) {
        // Every PlayerInfo built here carries true as its second value.
        callback.onPlayerInfo(PlayerInfo(playbackState, true, duration))
    }

    private fun reportPlayerState(player: ExoPlayer, callback: PlayerInfoListener) {
        invokeCallback(callback,muteAndReport(player),player.duration)
    }

    /**
     * A null player is ignored. If the player is not yet playing, the listener fires on each
     * change into STATE_READY, so the player can be muted and reported more than once.
     */
    private fun observePlayback(player: ExoPlayer?, callback: PlayerInfoListener) {
        if (player != null) {
            if (player.isPlaying) {
                reportPlayerState(player,callback)
            } else if (AdUtils.isClassAvailable("com.google.android.exoplayer2.Player")) {
                try {
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            if (playbackState == Player.STATE_READY) {
                                reportPlayerState(player,callback)
                            }
                        }
                    })
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        }
    }


    override fun onAdEvent(any: Any?, callback: PlayerInfoListener) {
        // Both checks must pass and the ad must be non-null before any reflective lookup runs.
        if (MuteHelper.isAdsAllowed() && AdUtils.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            any?.let { ad ->
                fetchPlayer(ad, {
                    observePlayback(it,callback)
                })
            }
        }
    }

}
