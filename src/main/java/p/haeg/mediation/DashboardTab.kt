/*
 * Each DashboardSection carries one of these, and DashboardViewModel filters sections by it.
 */
package p.haeg.mediation

/**
 * The four tabs of the integration dashboard; each section belongs to one of them.
 */
enum class DashboardTab {
    GENERAL_INFO,
    MEDIATIONS,
    AD_NETWORKS,
    FEATURES
}
