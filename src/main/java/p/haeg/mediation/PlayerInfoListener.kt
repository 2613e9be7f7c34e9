/*
 * Callback contract for receiving player info, which may be null.
 */
package p.haeg.mediation

interface PlayerInfoListener {
    fun onPlayerInfo(playerInfo: PlayerInfo?)
}
