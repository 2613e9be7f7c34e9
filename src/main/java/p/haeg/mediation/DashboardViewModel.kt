/*
 * Holds every dashboard section in one state flow and exposes a filtered view of it for each tab.
 * load rebuilds the list from the library's current registries and settings in a fixed order:
 * general info, mediations, ad networks, features. clear empties the list, and each tab flow then
 * emits its part. setMediation takes effect only at the next load, since the mediation name is
 * read while the sections are built.
 */
package p.haeg.mediation

import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.TimeLimitEntryFormatter
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import org.json.JSONArray

/**
 * Builds the dashboard's sections from what the library holds when load runs. Each tab's flow
 * gives the sections of that tab, or null before load and after clear.
 */
class DashboardViewModel {

    /**
     * This is one shared value, so a single load or clear updates every tab at once.
     */
    private val sections = MutableStateFlow<List<DashboardSection>?>(null)

    /**
     * Stays NONE until setMediation runs; its displayName heads the mediations section and fills
     * the mediation row.
     */
    private var mediation: AdSdk = AdSdk.NONE

    /**
     * These flows are built from sections when the object is created, so they follow every later
     * change to it.
     */
    val generalInfoSections: Flow<List<DashboardSection>?> = sectionsOf(DashboardTab.GENERAL_INFO)
    val mediationsSections: Flow<List<DashboardSection>?> = sectionsOf(DashboardTab.MEDIATIONS)
    val adNetworksSections: Flow<List<DashboardSection>?> = sectionsOf(DashboardTab.AD_NETWORKS)
    val featuresSections: Flow<List<DashboardSection>?> = sectionsOf(DashboardTab.FEATURES)

    fun setMediation(mediation: AdSdk) {
        this.mediation = mediation
    }

    fun load() {
        // Text values read here stay fixed until the next load; only the feature switches read
        // their state live.
        sections.value = generalInfo() + mediations() + adNetworks() + features()
    }

    fun clear() {
        sections.value = null
    }

    /**
     * The filter keeps the sections' order within a tab and passes null through unchanged. A tab
     * with no matching section after load gives an empty list.
     */
    private fun sectionsOf(tab: DashboardTab): Flow<List<DashboardSection>?> =
        sections.map { all -> all?.filter { it.tab == tab } }

    private fun generalInfo(): List<DashboardSection> {
        val appInfo = appInfo()
        val deviceInfo = DeviceInfo(Build.MODEL, Build.VERSION.RELEASE)
        return listOf(
            DashboardSection(
                AhText.Resource(R.string.ah_app_info),
                listOf(row(R.string.ah_app_version, appInfo.version), row(R.string.ah_app_build, appInfo.build)),
                DashboardTab.GENERAL_INFO
            ),
            DashboardSection(
                AhText.Resource(R.string.ah_device_info),
                listOf(
                    row(R.string.ah_device_model, deviceInfo.model),
                    row(R.string.ah_system_version, deviceInfo.systemVersion)
                ),
                DashboardTab.GENERAL_INFO
            ),
            DashboardSection(
                AhText.Resource(R.string.ah_sdk_info),
                listOf(
                    row(R.string.ah_sdk_version, "2.30.0"),
                    row(R.string.ah_mediation, mediation.displayName),
                    row(R.string.ah_sdk_state, AdFormatRegistry.sdkMode.toString())
                ),
                DashboardTab.GENERAL_INFO
            )
        )
    }

    /**
     * Read from the app's package; both values are null while the library has no context.
     */
    private fun appInfo(): AppInfo {
        // Without a context, both rows show as empty text, since row turns null into an empty
        // string.
        val context = MibeFen.getContext() ?: return AppInfo(null, null)
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return AppInfo(info.versionName, PackageInfoCompat.getLongVersionCode(info).toString())
    }

    /**
     * One header per watched format, then its stages. The registry keeps one map per stage:
     * interstitialInstances holds the load (init) states, rewardedInstances the impression states
     * and bannerInstances the time-limit states; a stage with no state yet is waiting. The time
     * limit applies to full-screen formats only.
     */
    private fun mediations(): List<DashboardSection> {
        val items = mutableListOf<ReportItem>()
        // Only formats that AdFormat.isSupported accepts get entries, in AdFormat declaration
        // order. A full-screen format adds five items (header, two stages, time limit, unit ids),
        // and any other format adds four.
        AdFormat.entries.filter { AdFormat.isSupported(it) }.forEach { format ->
            items.add(ReportItem.AdFormatHeader(format))
            items.add(
                ReportItem.AdFormatItem(
                    AdFormatRegistry.interstitialInstances[format] ?: IntegrationStatus.WAITING_INIT
                )
            )
            items.add(
                ReportItem.AdFormatItem(
                    AdFormatRegistry.rewardedInstances[format] ?: IntegrationStatus.WAITING_IMPRESSION
                )
            )
            if (format.isFullScreenFormat()) {
                items.add(
                    ReportItem.AdFormatItem(
                        AdFormatRegistry.bannerInstances[format] ?: IntegrationStatus.WAITING_TIME_LIMIT
                    )
                )
            }
            // A format with no recorded unit ids still gets this item, with an empty list.
            items.add(ReportItem.AdFormatUnitIDs(AdFormatRegistry.adUnitIds[format].orEmpty().toList()))
        }
        return listOf(DashboardSection(AhText.Plain(mediation.displayName), items, DashboardTab.MEDIATIONS))
    }

    /**
     * One row per registered adapter, in AdSdk id order, with the time limits of its network.
     */
    private fun adNetworks(): List<DashboardSection> {
        val interstitialTimeouts = AdQualitySdkManager.interstitialCache.getInterstitialTimeouts()
        val rewardedTimeouts = AdQualitySdkManager.interstitialCache.getRewardedTimeouts()
        // Sorting by id gives a stable order whatever the map's order is. An adapter with no
        // status is left out entirely rather than shown without one.
        val items = AdapterVersionRegistry.adapters.keys.sortedBy { it.id }.mapNotNull { sdk ->
            val status = AdapterVersionRegistry.getAdapterStatus(sdk) ?: return@mapNotNull null
            // A time limit is null when the network has no entry or when the whole timeouts map is
            // null.
            ReportItem.AdNetworkItem(
                name = sdk.displayName,
                sdkVersion = AdapterVersionRegistry.getAdapterVersion(sdk),
                supportedVersionRange = joined(AdapterVersionRegistry.getSupportedVersions(sdk)),
                interstitialTimeLimit = interstitialTimeouts?.get(sdk)?.toString(),
                rewardedTimeLimit = rewardedTimeouts?.get(sdk)?.toString(),
                status = status
            )
        }
        return listOf(DashboardSection(AhText.Resource(R.string.ah_ad_networks), items, DashboardTab.AD_NETWORKS))
    }

    /**
     * A switch per time-limited format turns the time limit of that format on or off for this run
     * of the app; its description lists the limits, for example "20=[ADMOB, MAX]".
     */
    private fun features(): List<DashboardSection> {
        // Builds two switches, interstitial then rewarded. The description groups networks by
        // their time limit, so timeouts {ADMOB=20, MAX=20} form one group, 20 with [ADMOB, MAX].
        // Groups appear in the order their values first appear, and each is formatted by
        // TimeLimitEntryFormatter and joined with commas. Missing timeouts give an empty
        // description. isChecked and onCheckedChange go to AdQualitySdkManager on every call, so
        // the switch shows the current state rather than the state at load.
        val items = listOf(
            Triple(
                AdFormat.INTERSTITIAL,
                R.string.ah_interstitial_time_limit,
                AdQualitySdkManager.interstitialCache.getInterstitialTimeouts()
            ),
            Triple(
                AdFormat.REWARDED,
                R.string.ah_rewarded_time_limit,
                AdQualitySdkManager.interstitialCache.getRewardedTimeouts()
            )
        ).map { (format, title, timeouts) ->
            ReportItem.SwitchItem(
                title = AhText.Resource(title),
                description = AhText.Plain(
                    timeouts.orEmpty().entries.groupBy({ it.value }, { it.key }).entries
                        .joinToString(", ", transform = TimeLimitEntryFormatter)
                ),
                isChecked = { AdQualitySdkManager.isAdFormatEnabled(format) },
                onCheckedChange = { AdQualitySdkManager.setAdFormatEnabled(format, it) }
            )
        }
        return listOf(DashboardSection(AhText.Resource(R.string.ah_time_limits), items, DashboardTab.FEATURES))
    }

    /**
     * A null value becomes empty text, so a missing app or device detail shows as a blank value.
     */
    private fun row(label: Int, value: String?) =
        ReportItem.LabelValueItem(AhText.Resource(label), AhText.Plain(value.orEmpty()))

    /**
     * Each element is read with optString and joined by commas, so ["1.0", "2.0"] gives "1.0,
     * 2.0". A null array gives an empty string.
     */
    private fun joined(versions: JSONArray?): String =
        versions?.let { array -> (0 until array.length()).joinToString(", ") { array.optString(it) } }.orEmpty()
}
