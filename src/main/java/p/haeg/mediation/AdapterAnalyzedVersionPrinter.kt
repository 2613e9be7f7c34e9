/*
 * Prints each adapter's display name, version and support status through the config logger, in the
 * map's iteration order.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

/**
 * Logs one debug line per registered adapter: its network, the adapter version found and whether
 * that version is supported.
 */
internal object AdapterAnalyzedVersionPrinter {

    fun print(adapters: Map<AdSdk, BaseSdkInfo>) {
        adapters.forEach { (sdk, info) ->
            ErrorLogger.logConfig("${sdk.displayName}: ${info.getVersion()} ${info.getStatus()}")
        }
    }
}
