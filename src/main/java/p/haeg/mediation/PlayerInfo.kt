/*
 * Holds the starting mute state and whether muting worked, plus a duration (default -1) and an
 * optional video URL.
 */
package p.haeg.mediation

data class PlayerInfo(
    val initialPlaybackState: MuteState,
    val wasAbleToMute: Boolean,
    val duration: Long = -1L, //OPTIONAL
    val videoUrl: String? = null, //OPTIONAL
)
