/*
 * A plain mutable holder whose fields all start as null; callers fill them one by one, as
 * ActivityListener.incidentInfo does.
 */
package com.mibefen.sdk.engine.listeners

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Which ad an analysis result is about: its view or ad object, format, ad network, unit id and
 * creative id.
 */
class AdIncidentInfo {
    var view: Any? = null
    var adFormat: AdFormat? = null
    var adNetwork: AdSdk? = null
    var unitId: String? = null
    var creativeId: String? = null
}
