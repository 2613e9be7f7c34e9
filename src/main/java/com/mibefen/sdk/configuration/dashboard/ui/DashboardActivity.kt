/*
 * Shows a four-tab dashboard for one mediation, where each tab is a RecyclerView fed by its own
 * SectionAdapter. onCreate inflates the layout, reads the mediation id from the intent, hands it
 * to the view model, starts loading and wires the click handlers. Between onStart and onStop, one
 * parent coroutine collects the view model's four section flows into the matching adapters. Tab
 * clicks set selectedTab, and refreshTabs then redraws the tab styles and toggles which section,
 * separators and disclaimer are visible.
 */
package com.mibefen.sdk.configuration.dashboard.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import com.safedk.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import p.haeg.mediation.DashboardTab
import p.haeg.mediation.DashboardViewModel
import p.haeg.mediation.ScopeManager
import p.haeg.mediation.SectionAdapter

class DashboardActivity : Activity() {

    /**
     * rv is nullable because findViewById returns null when the layout has no view with that id;
     * such sections keep their adapter but are never shown.
     */
    private data class SectionHolder(val rv: RecyclerView?, val adapter: SectionAdapter) {
        override fun toString() = "SectionRecyclerAndAdapter(rv=$rv, adapter=$adapter)"
    }

    private val viewModel by lazy { DashboardViewModel() }


    private var collectionJob: Job? = null
    /**
     * Lazy, so findViewById first runs in bindListeners, which comes after setContentView;
     * touching this map before the layout is set would look up every view as null.
     */
    private val sections by lazy {
        mapOf(
            DashboardTab.GENERAL_INFO to SectionHolder(
                findViewById(R.id.rv_general_info_section),
                SectionAdapter()
            ),
            DashboardTab.MEDIATIONS to SectionHolder(
                findViewById(R.id.rv_mediations_section),
                SectionAdapter()
            ),
            DashboardTab.AD_NETWORKS to SectionHolder(
                findViewById(R.id.rv_ad_networks_section),
                SectionAdapter()
            ),
            DashboardTab.FEATURES to SectionHolder(
                findViewById(R.id.rv_features_test_section),
                SectionAdapter()
            )
        )
    }

    private val doneButton by lazy { findViewById<TextView>(R.id.btn_done) }
    private val generalInfoTab by lazy { findViewById<TextView>(R.id.tab_general_info) }
    private val mediationsTab by lazy { findViewById<TextView>(R.id.tab_mediations) }
    private val adNetworksTab by lazy { findViewById<TextView>(R.id.tab_ad_networks) }
    private val featuresTab by lazy { findViewById<TextView>(R.id.tab_features) }
    private val tabSeparator1 by lazy { findViewById<View>(R.id.tab_separator1) }
    private val tabSeparator2 by lazy { findViewById<View>(R.id.tab_separator2) }
    private val tabSeparator3 by lazy { findViewById<View>(R.id.tab_separator3) }
    private val featuresDisclaimer by lazy { findViewById<TextView>(R.id.tv_features_test_disclaimer) }

    /**
     * refreshTabs runs only from tab clicks, so until the first click the tab styling is the one
     * the layout was inflated with.
     */
    private var selectedTab = DashboardTab.GENERAL_INFO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()

        setContentView(R.layout.activity_dashboard)
        // The id written by start is read back here; if the extra is absent, -1 is passed to
        // AdSdk.valueFrom.
        viewModel.setMediation(
            AdSdk.valueFrom(
                intent?.getIntExtra(
                    "MEDIATION",
                    -1
                )
            )
        )
        // setMediation is called first, so the mediation is already set when load starts.
        viewModel.load()
        bindListeners()
    }

    private fun bindListeners() {
        doneButton?.setOnClickListener {
            finish()
        }


        sections.values.forEach {
            val recyclerView = it.rv ?: return@forEach
            recyclerView.adapter = it.adapter
        }

        listOf(
            generalInfoTab to DashboardTab.GENERAL_INFO,
            mediationsTab to DashboardTab.MEDIATIONS,
            adNetworksTab to DashboardTab.AD_NETWORKS,
            featuresTab to DashboardTab.FEATURES
        ).forEach { pair ->
            pair.first.setOnClickListener {
                // Each tab's listener captures its own pair, so a click stores that tab before
                // redrawing.
                selectedTab = pair.second
                refreshTabs()
            }
        }
    }

    private fun refreshTabs() {
        // All four tabs are first reset to black on transparent, so the tab that was selected
        // before loses its highlight before the new one is drawn.
        listOf(
            generalInfoTab, mediationsTab, adNetworksTab, featuresTab
        ).forEach {
            it.setTextColor(ResourcesCompat.getColor(resources, android.R.color.black, null))
            it.setBackgroundResource(android.R.color.transparent)
        }
        val selected = when (selectedTab) {
            DashboardTab.GENERAL_INFO -> generalInfoTab
            DashboardTab.MEDIATIONS -> mediationsTab
            DashboardTab.AD_NETWORKS -> adNetworksTab
            DashboardTab.FEATURES -> featuresTab
        }

        sections.forEach { entry ->
            entry.value.rv?.let {
                it.visibility = if (entry.key == selectedTab) View.VISIBLE else View.GONE
            }
        }

        featuresDisclaimer?.visibility =
            if (selectedTab == DashboardTab.FEATURES) View.VISIBLE else View.GONE
        // A separator is hidden when either of the tabs next to it is selected
        tabSeparator1?.visibility =
            if (selectedTab in listOf(DashboardTab.GENERAL_INFO, DashboardTab.MEDIATIONS)) View.GONE else View.VISIBLE
        // For example, with MEDIATIONS selected, separators 1 and 2 are hidden and separator 3
        // stays visible.
        tabSeparator2?.visibility =
            if (selectedTab in listOf(DashboardTab.MEDIATIONS, DashboardTab.AD_NETWORKS)) View.GONE else View.VISIBLE
        tabSeparator3?.visibility =
            if (selectedTab in listOf(DashboardTab.AD_NETWORKS, DashboardTab.FEATURES)) View.GONE else View.VISIBLE

        // The highlight is applied last so it overrides the reset above.
        if (selected != null) {
            selected.setTextColor(ResourcesCompat.getColor(selected.resources, android.R.color.white, null))
            selected.setBackgroundResource(R.drawable.dashboard_selected_tab_bg)
        }
    }

    override fun onDestroy() {
        viewModel.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Any earlier job is cancelled first so that repeated onStart calls never leave two sets
        // of collectors updating the same adapters.
        collectionJob?.cancel()
        // Runs on Main because the collectors update adapters that belong to views; the child
        // launches inherit this dispatcher.
        collectionJob = ScopeManager.getDefaultScope().launch(Dispatchers.Main) {
            val flows = listOf(
                DashboardTab.GENERAL_INFO to viewModel.generalInfoSections,
                DashboardTab.MEDIATIONS to viewModel.mediationsSections,
                DashboardTab.AD_NETWORKS to viewModel.adNetworksSections,
                DashboardTab.FEATURES to viewModel.featuresSections
            )
            // Each flow gets its own child coroutine because collectLatest does not return while
            // its flow is active, so collecting the flows one after another would stall on the
            // first.
            flows.forEach { pair ->
                launch {
                    pair.second.collectLatest {
                        // A null emission becomes an empty list, which clears that section instead
                        // of keeping stale rows.
                        sections[pair.first]?.adapter?.setSections(it ?: listOf())
                    }
                }
            }
        }
    }


    override fun onStop() {
        super.onStop()
        // Cancelling the parent also cancels all four collectors, so no adapter is updated while
        // the activity is stopped.
        collectionJob?.cancel()
    }

    companion object {
        // Logs the call, then starts the activity unless the intent is null
        fun safeStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        fun start(context: Context, mediation: AdSdk) {
            safeStartActivity(context, Intent(context, DashboardActivity::class.java).apply {
                // The id is narrowed with toInt to match the getIntExtra read in onCreate.
                // NEW_TASK lets callers start the activity from a non-Activity context, and
                // assigning flags replaces any flags set earlier.
                putExtra("MEDIATION", mediation.id.toInt())
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }
}
