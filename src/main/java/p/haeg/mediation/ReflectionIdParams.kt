package p.haeg.mediation

/**
 * The reflection ids of one bidding ad: its web view, and for full-screen ads its dialog and its
 * player.
 */
data class ReflectionIdParams(
    val reflectionId: ReflectionId,
    val interstitialDialogId: ReflectionId? = null,
    val playerReflectionId: ReflectionId? = null,
)
