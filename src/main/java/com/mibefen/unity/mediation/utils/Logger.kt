/*
 * A thin logcat wrapper: each method writes the message at its own level under one fixed tag and
 * does no filtering of its own.
 */
package com.mibefen.unity.mediation.utils

import android.util.Log

/**
 * The Unity plug-in's log, written to logcat under one tag; its callers log only when the game
 * runs in debug.
 */
object Logger {

    private const val TAG = "MibeFenUnity"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
