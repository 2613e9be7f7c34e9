/*
 * Static, process-wide state written from the Unity side and read by the LevelPlay helpers. Every
 * reader sees the single value last set.
 */
package com.mibefen.unity.mediation;

import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * What the Unity plug-in (C#) sets through JNI when a Unity game starts the SDK: whether the game
 * runs in debug, the listener for its watched ads and the plug-in's version.
 */
public class AHUnityMediators {

    /** Set by the plug-in; the LevelPlay helpers log only when it is true. */
    public static boolean isPublisherRunOnDebug;

    /** Set by the plug-in; handed on with each LevelPlay ad the game watches. */
    public static AHListener ahAnalyze;

    /** Set by the plug-in; null outside Unity. */
    private static String unityVersion;

    /**
     * No Java setter is declared here, so this returns null until the value has been set from
     * outside.
     */
    public static String getUnityVersion() {
        return unityVersion;
    }
}
