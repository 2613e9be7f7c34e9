/*
 * Mutes an ad through its AudioTrack. onAdEvent starts an asynchronous search for a track in the
 * given object. When one is found, it sets the volume to 0 and reports an Unknown prior state.
 * onReady stops the polling.
 */
package p.haeg.mediation

import android.media.AudioTrack

/**
 * The player muter used when an ad's own player is not found: it looks for the AudioTrack that
 * plays the ad's sound and silences it. An AudioTrack tells neither its volume nor its duration,
 * so the state before muting is Unknown and the duration -1.
 */
open class PlayerFallbackAdapter(playerParams: PlayerParams) : ViewFinderBase(playerParams), AdCallback {

    override fun onReady() {
        cancelPolling()
    }

    override fun onAdEvent(any: Any?, callback: PlayerInfoListener) {
        if (!MuteHelper.isAdsAllowed() || any == null) return
        searchViewAsync(AudioTrack::class.java, any) { audioTrack ->
            if (audioTrack != null) {
                audioTrack.setVolume(0f)
                // This is reported only when a track was found; a search that finds nothing calls
                // nothing back.
                callback.onPlayerInfo(PlayerInfo(MuteState.Unknown, true))
            }
        }
    }
}
