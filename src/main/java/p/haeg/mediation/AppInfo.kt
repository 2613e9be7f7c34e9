/*
 * Pairs a nullable version string with a nullable build string.
 */
package p.haeg.mediation

data class AppInfo(
    val version: String?,
    val build: String?
)
