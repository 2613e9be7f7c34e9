/*
 * Three mute states a player report can carry; MyTargetRewardedPlayer always reports Unknown.
 */
package p.haeg.mediation

enum class MuteState {
    Muted,
    UnMuted,
    Unknown,
}
