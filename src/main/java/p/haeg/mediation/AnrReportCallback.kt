/*
 * Function object that passes each trace and tag to reportAnr.
 */
package p.haeg.mediation

object AnrReportCallback : (String, String) -> Unit {
    override fun invoke(data: String, tag: String) {
        reportAnr(data, tag)
    }
}
