package p.haeg.mediation

/**
 * The device model and the Android release it runs.
 */
data class DeviceInfo(
    val model: String?,
    val systemVersion: String?
)
