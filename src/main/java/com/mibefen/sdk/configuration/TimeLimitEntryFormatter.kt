/*
 * Formats one map entry as its integer key followed by the comma-separated names of its AdSdk list
 * in brackets.
 */
package com.mibefen.sdk.configuration

import com.mibefen.sdk.engine.AdSdk

internal object TimeLimitEntryFormatter : (Map.Entry<Int, List<AdSdk>>) -> CharSequence {
    override fun invoke(entry: Map.Entry<Int, List<AdSdk>>): CharSequence {
        val timeLimit = entry.key
        val sdkNames = entry.value.joinToString(separator = ", ", transform = AdSdkNameSelector)
        // For example, key 5 with SDKs named A and B gives 5=[A, B], and an empty list gives 5=[].
        return "$timeLimit=[$sdkNames]"
    }
}
