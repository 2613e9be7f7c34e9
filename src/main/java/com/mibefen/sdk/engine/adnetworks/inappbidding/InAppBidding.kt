/*
 * The app implements one method per bidding network and is called with the format and the
 * mediation ad unit id, so supporting another network needs another method.
 */
package com.mibefen.sdk.engine.adnetworks.inappbidding

import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Given by the app when it runs in-app bidding: the winning bid's ad object of each bidding
 * network for a mediation ad unit, or null when that network did not win.
 */
interface InAppBidding {
    fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String): Any?
    fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String): Any?
    fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String): Any?
}
