/*
 * Mutes Bigo ad video and reports the audio state it found. On an ad event, it first checks that
 * ads are allowed and that the MediaView class exists. It then searches the ad view asynchronously
 * for a MediaView and, when that view has a VideoController, mutes it and sends PlayerInfo to the
 * callback. onReady cancels the search polling.
 */
package p.haeg.mediation

import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.VideoController

internal class BigoPlayerMuter(
    playerParams: PlayerParams,
) : ViewFinderBase(playerParams), AdCallback {

    override fun onAdEvent(adView: Any?, callback: PlayerInfoListener) {
        if (!isSdkAvailable(adView)) return
        adView?.let { view ->
            searchViewAsync(MediaView::class.java, view) { mediaView ->
                if (
                    AdUtils.isClassAvailable("sg.bigo.ads.api.VideoController") &&
                    mediaView != null
                ) {
                    mediaView.videoController?.let { videoController ->
                        this@BigoPlayerMuter.muteAndNotify(videoController, callback)
                    }
                }
            }
        }
    }

    override fun onReady() {
        cancelPolling()
    }

    private fun isSdkAvailable(adView: Any?): Boolean {
        if (!MuteHelper.isAdsAllowed()) return false
        if (!AdUtils.isClassAvailable("sg.bigo.ads.api.MediaView")) return false
        return true
    }

    private fun muteAndNotify(videoController: VideoController, callback: PlayerInfoListener) {
        notifyCallback(callback, muteAndGetState(videoController))
    }

    /**
     * Returns UnMuted when sound was on and has just been muted, and Muted when the player was
     * already silent; either way, notifyCallback reports wasAbleToMute as true.
     */
    private fun muteAndGetState(videoController: VideoController): MuteState = videoController.run {
        if (!isMuted) {
            mute(true)
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }
    }

    private fun notifyCallback(callback: PlayerInfoListener, muteState: MuteState) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = muteState,
                wasAbleToMute = true
            )
        )
    }

}
