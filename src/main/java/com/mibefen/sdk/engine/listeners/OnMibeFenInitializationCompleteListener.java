/*
 * A single callback with no failure counterpart, so implementers hear only of success.
 */
package com.mibefen.sdk.engine.listeners;

/**
 * Told once, on the main thread, when the SDK has loaded its config and block list and watches ads.
 */
public interface OnMibeFenInitializationCompleteListener {
    void onSuccess();
}
