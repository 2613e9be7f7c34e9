/*
 * A process-wide flag; @Volatile makes a write from one thread visible to all others at once.
 */
package p.haeg.mediation

/**
 * Arms the one-time check of a force-closed abnormal ad; the first check disarms it.
 */
object AbnormalAdMonitor {
    @Volatile
    var isActive: Boolean = true
}
