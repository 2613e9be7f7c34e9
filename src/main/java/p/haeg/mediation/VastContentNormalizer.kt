package p.haeg.mediation

/**
 * The VAST markup from its first '<' on, trimmed, as the verdict reads it; "" when there is none.
 */
internal fun String?.normalizeVastContent(): String = VastUtils.sanitizeVast(this)
