/*
 * Two callbacks, one for each surface a rewarded ad can appear on. Neither has a default body, so
 * an implementation must handle both, and each receives the live Activity or Dialog together with
 * the network and unit id.
 */
package com.mibefen.sdk.engine.listeners;

import android.app.Activity;
import android.app.Dialog;

import com.mibefen.sdk.engine.AdSdk;

/**
 * Told where a rewarded ad is shown: in an activity or in a dialog, with its ad network and unit id.
 */
public interface AHRewardedAdDisplayListener {
    void onRewardedAdDisplayedByActivity(Activity activity, AdSdk adNetwork, String adUnitId);

    void onRewardedAdDisplayedByDialog(Dialog dialog, AdSdk adNetwork, String adUnitId);
}
