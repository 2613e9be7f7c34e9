/*
 * Function object that maps an AdSdk to its name, for use as a joinToString transform.
 */
package com.mibefen.sdk.configuration

import com.mibefen.sdk.engine.AdSdk

internal object AdSdkNameSelector : (AdSdk) -> CharSequence {
    override fun invoke(sdk: AdSdk) = sdk.name
}
