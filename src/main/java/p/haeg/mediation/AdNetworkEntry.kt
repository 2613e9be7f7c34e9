package p.haeg.mediation

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener

/**
 * One network instance of a LevelPlay auction as WinnerDetector sees it: the name of its state
 * (LOADING, LOADED, SHOW, SHOWING...) and the instance's listener.
 */
internal data class AdNetworkEntry(val status: String, val listener: NetworkInitializationListener)
