/*
 * Lazily creates one process-wide holder for LevelPlay's Unity AndroidBridge singleton. The bridge
 * is looked up through reflection, and only when that class is present. It is held through a weak
 * reference, so getLevelPlayBridge returns null if LevelPlay is absent, if the lookup did not
 * yield an AndroidBridge, or if the bridge has been collected.
 */
package com.mibefen.unity.mediation.ironsource;

import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.ironsource.unity.androidbridge.AndroidBridge;

import java.lang.ref.WeakReference;

public class AHLevelPlayHelper {
    private final static Object lock = new Object();
    private static AHLevelPlayHelper INSTANCE = null;
    private WeakReference<AndroidBridge> androidBridge;

    private AHLevelPlayHelper()  {
        androidBridge = null;

        // The class check runs before the reflective lookup. Without LevelPlay on the classpath,
        // the field stays null and no lookup is tried.
        if (!isLevelPlayIntegrated()) {
            return;
        }

        initInternalResources();
    }

    public static AHLevelPlayHelper getInstance()  {
        // The second null check inside the lock ensures that callers who raced past the first
        // check still construct the helper only once.
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new AHLevelPlayHelper();
                }
            }
        }
        return INSTANCE;
    }

    private void initInternalResources()  {
        final Object bridge = ReflectionUtils.getSingletonObject("com.ironsource.unity.androidbridge",
                "AndroidBridge", "getInstance");
        // instanceof is also false for a null lookup result, so a failed lookup leaves
        // androidBridge null.
        if (bridge instanceof AndroidBridge) {
            androidBridge = new WeakReference<>((AndroidBridge) bridge);

            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.d("MibeFen init internal resources");
            }
        }
    }

    private boolean isLevelPlayIntegrated()  {
        return ReflectionUtils.hasClass("com.ironsource.unity.androidbridge.AndroidBridge");
    }

    public AndroidBridge getLevelPlayBridge()  {
        if (androidBridge == null) {
            return null;
        }
        return androidBridge.get();
    }
}
