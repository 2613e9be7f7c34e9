/*
 * Connects MibeFen ad monitoring to LevelPlay in a Unity app. For the legacy interstitial,
 * watchInterstitial reads the listener held by the Unity bridge and passes it to
 * MibeFen.addInterstitial. The listener that call returns is installed on IronSource in its place.
 * unwatch removes the ad from MibeFen and restores the saved listener. The isWatchingInterstitial
 * flag stops a second install until unwatch clears it.
 */
package com.mibefen.unity.mediation.ironsource;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.levelplay.interstitial.IronsourceInterstitialAd;
import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Connects MibeFen monitoring to LevelPlay ads in Unity. Only the legacy interstitial is actually
 * wrapped; other ad units are only logged.
 */
public class AHLevelPlayPlugin {

    /**
     * Only this exact id takes the legacy interstitial path. Any other id, such as "banner_main",
     * is treated as the new API and is only logged.
     */
    public static final String IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID = "interstitial";
    public static final String IRONSOURCE_LEGACY_REWARDED_AD_UNIT_ID = "rewarded";

    /**
     * Created once, with an empty id, in the constructor and reused across watch and unwatch
     * cycles. getLegacyInterstitialState therefore always asks MibeFen about the same object.
     */
    private IronsourceInterstitialAd ahInterstitial;
    private AtomicBoolean isWatchingInterstitial;
    private WeakReference<LevelPlayInterstitialListener> originalLevelPlayInterstitial;
    private WeakReference<LevelPlayRewardedVideoManualListener>
            originalLevelPlayRewardedVideoManualListener;

    public AHLevelPlayPlugin() {
        isWatchingInterstitial = new AtomicBoolean(false);
        // Both weak references start out wrapping null, so get() returns null instead of failing
        // before any watch call.
        originalLevelPlayInterstitial = new WeakReference<>(null);

        ahInterstitial = new IronsourceInterstitialAd("");

        originalLevelPlayRewardedVideoManualListener = new WeakReference<>(null);
    }

    // state of the legacy interstitial
    public AdResult getLegacyInterstitialState() {
        // ahInterstitial is assigned in the constructor and not reassigned in this class, so the
        // UNKNOWN result is a fallback only.
        if (ahInterstitial != null) {
            return MibeFen.getInterstitialResult(ahInterstitial);
        }

        return new AdResult(AdStateResult.UNKNOWN);
    }

    public void unwatch(AdFormat adFormat, String adUnitId) {
        switch (adFormat) {
            case INTERSTITIAL:
                // Removal runs even when nothing was being watched.
                MibeFen.removeInterstitial(ahInterstitial);
                // The original listener is restored only if it is still reachable. If the weak
                // reference has been cleared, the MibeFen listener stays installed on IronSource.
                if (originalLevelPlayInterstitial.get() != null) {
                    IronSource.setLevelPlayInterstitialListener(originalLevelPlayInterstitial.get());
                }
                // Clearing the flag lets a later watchInterstitial call install the listener
                // again.
                isWatchingInterstitial.set(false);
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3008] MibeFen is stop watching LevelPlay Interstitial");
                }
                break;
            // The rewarded branch changes no listeners; it only logs.
            case REWARDED: {
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3009] MibeFen is stop watching LevelPlay Rewarded: " + adUnitId);
                }
                break;
            }
        }
    }

    public void watchInterstitial(String adUnitId) {
        // adUnitId must be non-null, since equals is called on it directly.
        if (!adUnitId.equals(IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID)) {
            // supporting LevelPlay new API
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.i("[3000] MibeFen is watching LevelPlay (new) Interstitial: " + adUnitId);
            }
            return;
        }
        // supporting LevelPlay legacy API
        if (isWatchingInterstitial.get()) {
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.i("[3001] MibeFen LevelPlay (legacy) Already Watch Interstitial: " + adUnitId);
            }
            //already watching the interstitial, don't do it twice
            return;
        }

        try {
            // If the bridge is unavailable, the method returns before any field or listener is
            // changed.
            if (AHLevelPlayHelper.getInstance().getLevelPlayBridge() == null) {
                // LevelPlay bridge not available
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[3002] Couldn't Watch LevelPlay Interstitial");
                }
                return;
            }
            // The listener is read from the bridge's mLevelPlayInterstitialWrapper field by
            // reflection and kept so that unwatch can put it back. A reflection error or a failed
            // cast is caught below.
            originalLevelPlayInterstitial =
                    new WeakReference<>(
                            (LevelPlayInterstitialListener)
                                    ReflectionUtils.getObjectUsingParameterName(
                                            AHLevelPlayHelper.getInstance().getLevelPlayBridge(),
                                            "mLevelPlayInterstitialWrapper",
                                            LevelPlayInterstitialListener.class));

            // MibeFen receives the original listener. A null return means no listener was
            // installed, and the flag stays false.
            LevelPlayInterstitialListener clientLevelPlayInsterstialListener =
                    MibeFen.addInterstitial(
                            AdSdk.IRONSOURCE,
                            ahInterstitial,
                            originalLevelPlayInterstitial.get(),
                            AHUnityMediators.ahAnalyze);

            if (clientLevelPlayInsterstialListener != null) {
                // The flag is set only on this success path, so an attempt that fails earlier can
                // be retried by calling watchInterstitial again.
                isWatchingInterstitial.set(true);
                IronSource.setLevelPlayInterstitialListener(clientLevelPlayInsterstialListener);

                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3003] MibeFen is watching LevelPlay (Legacy) Interstitial");
                }

            } else {
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3004] MibeFen LevelPlay (legacy) Couldn't set Listener: " + adUnitId);
                }
            }
        } catch (Exception e) {
            // An exception thrown before the flag is set leaves it false and IronSource's listener
            // unchanged. originalLevelPlayInterstitial may already hold the newly read listener,
            // though.
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[3005] Couldn't Watch LevelPlay Interstitial");
            }
        }
    }

    public void watchRewarded(String adUnitId) {
        // Neither branch wires a listener; rewarded ads are only logged, at a different level
        // depending on whether the id is the legacy name.
        if (!adUnitId.equals(IRONSOURCE_LEGACY_REWARDED_AD_UNIT_ID)) {
            // supporting LevelPlay new API
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.i("[3006] MibeFen is watching LevelPlay (new) Rewarded: " + adUnitId);
            }
        }else{
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[3007] MibeFen Do Not Support LevelPlay Legacy API with Generic adUnitId name: " + adUnitId);
            }
        }

    }

}
