/*
 * Sits between the LevelPlay interstitial callbacks and the publisher's listener. getAdObject
 * hands the SDK interstitialListener, which forwards each callback to userListener and also drives
 * this class's loader, state tracker and WinnerDetector poller. onAdReady restarts the poller,
 * whose callback is handleAdReady; handleAdReady builds MediatorExtraData from the AdInfo, calls
 * loadWithRetry and, when a request results, gives its ad to the loader. adLoaded records a show
 * that came before a loader existed, so handleAdReady can report it once the loader appears.
 * destroy stops the poller and drops the listener.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.levelplay.interstitial.IronsourceInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class IronSourceInterstitialAdapter extends AdHandlerBase<IronsourceInterstitialAd> {

    public final AtomicBoolean adLoaded = new AtomicBoolean(false);
    public LevelPlayInterstitialListener userListener;
    public WinnerDetector poller;

    public IronSourceInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        userListener = (LevelPlayInterstitialListener) mediationParams.getAdListener();
        LevelPlayAdHelper.INSTANCE.reloadAdapter(AdFormat.INTERSTITIAL);
        // Until the poller is assigned below, the listener's null checks apply: onAdOpened reports
        // the show directly and onAdReady skips polling. The poller is built with a 35000 ms value
        // (35 seconds).
        startLoad();
        poller = new WinnerDetector(scope, this::handleAdReady, TimeUnit.SECONDS.toMillis(35));
    }

    @Override
    public void destroy() {
        super.destroy();
        // The poller is stopped before the reference is dropped. Nulling userListener ends
        // forwarding, so any later callbacks reach only the internal state.
        if (poller != null) {
            poller.stop();
        }
        poller = null;
        userListener = null;
    }

    @Override
    public void onStop2() {
        super.onStop2();
        // Stopping reloads the LevelPlay interstitial adapter config, as the constructor does, so
        // the next cycle uses the current config.
        LevelPlayAdHelper.INSTANCE.reloadAdapter(AdFormat.INTERSTITIAL);
    }

    @Override
    public Object createAdObject() {
        return getAdObject();
    }

    public final LevelPlayInterstitialListener interstitialListener = new LevelPlayInterstitialListener() {
        @Override
        public void onAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError adError) {
            if (userListener != null) {
                userListener.onAdLoadFailed(adError);
            }
        }

        // Returns false when no loader exists yet, which tells onAdOpened to remember the show in
        // adLoaded instead.
        public final boolean notifyAdShown() {
            if (loader != null) {
                loader.onAdShown(adRef.get());
                return true;
            }
            return false;
        }

        @Override
        public void onAdOpened(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (stateTracker != null) {
                stateTracker.notifyAdDisplayed();
            }
            if (poller != null) {
                // If the opened ad is the poller's winner, the show is reported now or kept until
                // handleAdReady sets a loader. Otherwise the current state is released and this
                // AdInfo is treated as the available ad.
                if (poller.isWinner(adInfo)) {
                    if (!notifyAdShown()) adLoaded.set(true);
                } else {
                    release();
                    handleAdAvailable(adInfo);
                }
            } else notifyAdShown();

            // The hooks run only while a publisher listener is set, so they stop after destroy.
            if (userListener != null) {
                userListener.onAdOpened(adInfo);
                onHookZ();
            }
        }

        @Override
        public void onAdShowSucceeded(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (userListener != null) {
                userListener.onAdShowSucceeded(adInfo);
            }
        }

        @Override
        public void onAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError adError, com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (userListener != null) {
                userListener.onAdShowFailed(adError, adInfo);
            }
            onHookY();
        }

        @Override
        public void onAdClicked(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (loader != null) {
                loader.onAdClicked();
            }
            if (userListener != null) {
                userListener.onAdClicked(adInfo);
            }
        }

        // Only called from onAdOpened after its poller null check. Polling stops and adLoaded is
        // set, so the show is reported as soon as handleAdReady obtains a loader. handleAdReady
        // runs through TaskExecutor with isPollerInterrupted false.
        public final void handleAdAvailable(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            poller.stop();
            adLoaded.set(true);
            TaskExecutor.getInstance().execute(new SafeCallable(() -> {
                handleAdReady(adInfo, false);
                onHookZ();
            }));
        }

        @Override
        public void onAdReady(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            // A new ready ad resets any remembered show and releases the previous state before
            // polling starts again for this AdInfo.
            adLoaded.set(false);
            release();
            if (IronSourceReflectionCache.getInstance().isInitialized()) {
                if (poller != null) {
                    poller.stop();
                    poller.start(adInfo, 100L);
                }
            } else {
                // When the reflection cache is not initialized, no polling happens and the ad is
                // reported as not verified.
                notifyNotVerified();
            }
            if (userListener != null) {
                userListener.onAdReady(adInfo);
                onStart();
            }
        }

        @Override
        public void onAdClosed(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (stateTracker != null) {
                stateTracker.clear();
            }
            if (loader != null) {
                loader.onAdClosed();
            }
            if (userListener != null) {
                userListener.onAdClosed(adInfo);
                onHookX();
            }
        }
    };

    @Override
    public Object getAdObject() {
        return interstitialListener;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void showAd() {
    }

    /**
     * Reports the ad with SDK NONE and reason ADAPTER_VERSION_MISMATCH; without a state tracker
     * nothing is reported.
     */
    public final void notifyNotVerified() {
        if (stateTracker == null) {
            return;
        }
        stateTracker.onAdNotVerified(adRef.get(), AdFormat.INTERSTITIAL, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH, listener);
    }

    /**
     * isPollerInterrupted true only reports the ad as not verified. Otherwise it builds extra data
     * from the AdInfo (instance id, resolved network SDK, JSON form) and loads with the SDK object
     * from the reflection cache. The next step runs only when handleNullRequest returns false for
     * the resulting request.
     */
    public final Unit handleAdReady(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo, boolean isPollerInterrupted) {
        if (isPollerInterrupted) {
            notifyNotVerified();
            return Unit.INSTANCE;
        }
        // The "placement" passed on is the ad network name from the AdInfo, not the LevelPlay
        // placement.
        String placementId = adInfo.getAdNetwork();
        MediatorExtraData extraData = createAdInfo(adRef.get(), null, null);
        extraData.setInstanceId(adInfo.getInstanceId());
        extraData.setAdNetworkSdk(AdNetworkSdkResolver.INSTANCE.resolveSdk(adInfo.getAdNetwork()));
        extraData.setJsonData(LevelPlayAdHelper.INSTANCE.adInfoToJson(adInfo));
        loadWithRetry(IronSourceReflectionCache.getInstance().getSdkObject(), extraData, placementId);
        if (!handleNullRequest(request, AdFormat.INTERSTITIAL)) {

            loader = request.getHandler();
            if (loader != null) {
                loader.onAdLoaded(request.getAdObject());
                // A show seen before the loader existed is reported now, once, on the UI thread.
                // The flag is cleared first so it is not reported twice. loader is checked again
                // inside the task because it can change before the task runs.
                if (adLoaded.get()) {
                    adLoaded.set(false);
                    AdUtils.runOnUiThread(() -> {
                        if (loader != null) {
                            loader.onAdShown(adRef.get());
                        }
                    });
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Sets the adUnitId field as a side effect, which notifyNotVerified later reads. A null or
     * empty placement falls back to the string form of IronSource.AD_UNIT.INTERSTITIAL.
     */
    public MediatorExtraData createAdInfo(IronsourceInterstitialAd loadedAd, String sdkObjectVersion, Object extras) {
        adUnitId = loadedAd.getPlacementId();
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = IronSource.AD_UNIT.INTERSTITIAL.toString();
        }
        return new MediatorExtraData(AdSdk.IRONSOURCE, loadedAd, AdFormat.INTERSTITIAL, adUnitId);
    }
}
