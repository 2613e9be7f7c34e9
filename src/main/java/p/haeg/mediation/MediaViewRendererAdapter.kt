/*
 * When an ad event arrives and the Facebook MediaViewVideoRenderer class can be loaded, this
 * searches the event object for a renderer. It mutes the renderer and reports the mute state it
 * had before, along with its duration. If no renderer is found, nothing is reported.
 */
package p.haeg.mediation

import com.facebook.ads.MediaViewVideoRenderer

class MediaViewRendererAdapter(playerParams: PlayerParams) : ViewFinderBase(playerParams),
    AdCallback {

    override fun onReady() {
        cancelPolling()
    }

    private fun toggleMute(player: MediaViewVideoRenderer): MuteState {
        // The returned state describes the volume before this call, and the volume is always 0
        // afterwards. For example, volume 0.5 becomes 0 and returns UnMuted, while volume 0 stays
        // 0 and returns Muted.
        val muteState = if (player.volume == 0f) {
            MuteState.Muted
        } else {
            player.volume = 0f
            MuteState.UnMuted
        }
        return muteState
    }

    override fun onAdEvent(obj: Any?, callback: PlayerInfoListener) {
        obj?.takeIf {
            // The class check runs before any code that references MediaViewVideoRenderer
            // directly.
            AdUtils.isClassAvailable(MEDIA_VIEW_RENDERER_ADAPTER_CLASS)
        }?.let { listener ->
            searchViewAsync(MediaViewVideoRenderer::class.java, listener) { mediaViewVideoRenderer ->
                mediaViewVideoRenderer?.let { handleRenderer(mediaViewVideoRenderer, callback) }
            }
        }
    }

    private fun handleRenderer(
        player: MediaViewVideoRenderer,
        callback: PlayerInfoListener
    ) {
        notifyState(callback, toggleMute(player), player.duration)
    }

    private fun notifyState(
        callback: PlayerInfoListener,
        playbackState: MuteState,
        duration: Long
    ) {
        callback.onPlayerInfo(
            PlayerInfo(
                playbackState,
                true,
                duration
            )
        )
    }

    companion object {
        private const val MEDIA_VIEW_RENDERER_ADAPTER_CLASS =
            "com.facebook.ads.MediaViewVideoRenderer"
    }

}
