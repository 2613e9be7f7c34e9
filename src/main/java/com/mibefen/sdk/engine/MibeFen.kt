package com.mibefen.sdk.engine

import android.content.Context

/**
 * The library's public entry point.
 */
object MibeFen {
    private var appContext: Context? = null

    @JvmStatic
    fun getContext(): Context? = appContext
}
