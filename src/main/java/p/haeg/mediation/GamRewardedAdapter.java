/*
 * Wraps a GAM RewardedAd so the SDK can follow its load, display and dismissal while still passing
 * each event on to the publisher. The constructor reads the config, subscribes to the
 * block-on-display event and starts loading, with loadCallbackListener as the ad object. On load,
 * setPayload stores the ad and finds the serving adapter name. It then reports the ad on a
 * background task, and afterwards on the UI thread it passes onAdLoaded to the publisher and hooks
 * paid events. Last, it replaces the ad's full-screen callback with fullScreenListener and keeps
 * the publisher's callback in fullScreenCallback.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class GamRewardedAdapter extends AdHandlerBase<AHGamRewardedAd> {

    /**
     * Guards the dismiss path: it is set true once a dismiss is handled, so a second dismiss is
     * ignored. setPayload and destroy reset it to false.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * The publisher's load callback, taken from the mediation params in initialize; load results
     * are passed on to it.
     */
    public RewardedAdLoadCallback rewardedLoadCallback;
    /**
     * The publisher's own full-screen callback, read from the ad after load. fullScreenListener
     * relays each event to it, and destroy puts it back on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;
    public AdBlockListener blockListener;
    public List<EventBusParams<?>> blockRules;
    public GamRewardedConfig gamAdapter;
    /**
     * Created in setupPaidEvents, and released and nulled in releasePaidTracker.
     */
    public AdRevenueListener paidEventTracker = null;

    public GamRewardedAdapter(MediationParams mediationParams) {
        super(mediationParams);
        initialize(mediationParams);
    }

    public GamRewardedAdapter(MediationParams mediationParams, AdBlockListener listener) {
        super(mediationParams);
        // Set before initialize, so the listener is in place before loading starts.
        this.blockListener = listener;
        initialize(mediationParams);
    }


    @Override
    public void release() {
        super.release();
        blockListener = null;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void showAd() {
        // Only installs fullScreenListener on the ad, and only when the ad, its RewardedAd and a
        // loader all exist.
        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null && loader != null) {
            adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    public final void releasePaidTracker() {
        if (paidEventTracker != null) {
            paidEventTracker.release();
            paidEventTracker = null;
        }
    }

    public final void initGamAd() {
        // refreshConfig calls this again; the config is also handed to the reward interceptor when
        // the ad shows.
        gamAdapter = (GamRewardedConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED);
    }

    public final void initBlockRules() {
        blockRules = new ArrayList<>();
        // A block on display is treated as a dismissal through onBlockDismiss.
        EventBusParams<Boolean> dismissEvent = new EventBusParams<>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, this::onBlockDismiss);
        blockRules.add(dismissEvent);
        if (eventDispatcher != null) {
            eventDispatcher.subscribeAll(blockRules);
        }
    }

    public final Unit onBlockDismiss(boolean isAdBlocking) {
        try {
            // Posted to the main thread. The loading guard in onAdDismissedFullScreenContent stops
            // a second run if the SDK also reports the dismiss. Errors while posting are logged,
            // not thrown.
            AdUtils.runOnMainThread(() -> fullScreenListener.onAdDismissedFullScreenContent());
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] reasons) {
        super.onAdBlocked(reasons);
        if (blockListener != null) {
            blockListener.notifyBlocked(reasons);
        }
        return Unit.INSTANCE;
    }

    public MediatorExtraData createExtraData(AHGamRewardedAd object, String s, Object payload) {
        RewardedAd rewardedAd = object.getGamRewardedAd();
        if (rewardedAd != null) {
            // adUnitId is updated from the ad when there is one; otherwise the value already
            // stored is used.
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.GAM, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void destroy() {
        // Puts the publisher's own callback back on the ad before the references are dropped, so
        // later events go straight to the publisher.
        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null && loader != null) {
            adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        loadCallbackListener = null;
        fullScreenListener = null;
        loading.set(false);
        super.destroy();
        rewardedLoadCallback = null;
        blockListener = null;
        releasePaidTracker();
    }

    public RewardedAdLoadCallback loadCallbackListener = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Clears earlier ad state before the new ad is stored, keeping the block listener.
            AdBlockListener listener = blockListener;
            GamRewardedAdapter.this.release();
            blockListener = listener;
            setPayload(rewardedAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Failures are only passed on; no adapter state changes here.
            if (rewardedLoadCallback != null) {
                rewardedLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    @Override
    public void setPayload(Object payload) {
        // Clears the dismiss guard for the new ad. A null payload stops here, and the publisher is
        // not told.
        loading.set(false);
        if (payload == null) {
            return;
        }
        RewardedAd rewardedAd = (RewardedAd) payload;
        // With no wrapper held, the ad goes straight to the publisher without any tracking.
        if (adRef.get() == null) {
            AdUtils.runOnUiThread(() -> {
                if (rewardedLoadCallback != null) {
                    rewardedLoadCallback.onAdLoaded(rewardedAd);
                }
            });
            return;
        }
        adRef.get().setRewardedAd(rewardedAd);
        // First adapter that answered without an error names the serving network
        String adapterName = null;
        try {
            for (AdapterResponseInfo info : rewardedAd.getResponseInfo().getAdapterResponses()) {
                if (info.getAdError() == null && !TextUtils.isEmpty(info.getAdapterClassName())) {
                    adapterName = info.getAdapterClassName();
                    break;
                }
            }
        } catch (Exception e) {
            // A failure while reading the response info is logged, and the name then falls back as
            // below.
            ErrorLogger.logException(e);
        }
        // If no adapter answered cleanly, adapterName stays null and becomes AdSdk.GAM.getName().
        adapterName = adapterName == null ? AdSdk.GAM.getName() : adapterName;
        String finalAdapterName = adapterName;
        // Reporting and loader setup run as a SafeCallable on TaskExecutor, so errors are logged
        // rather than thrown. The UI-thread step runs in the completion callback after this task.
        SafeCallable ahUpdateTask = new SafeCallable(() -> {
            if (adRef != null && adRef.get() != null) {
                MediatorExtraData extraData = createExtraData(adRef.get(), null, null);
                AdEventTracker.reportResponseInfo(rewardedAd.getResponseInfo(), extraData);
                AdEventTracker.reportLoadedAd(rewardedAd, extraData, finalAdapterName);
                loadWithRetry(adRef.get().getGamRewardedAd(), extraData, finalAdapterName);
                // The loader is taken from the request only when handleNullRequest returns false.
                if (!handleNullRequest(request, AdFormat.REWARDED)) {
                    loader = request.getHandler();
                    if (loader != null) {
                        loader.onAdLoaded(request.getReferent());
                    }
                }
            }
        });
        TaskExecutor.getInstance().execute(ahUpdateTask, result -> {
            AdUtils.runOnUiThread(() -> {
                if (rewardedLoadCallback != null) {
                    rewardedLoadCallback.onAdLoaded(rewardedAd);
                    // onStart is called only when a publisher load callback exists.
                    this.onStart();
                }
                setupPaidEvents(rewardedAd);
                // Must be read before showAd replaces the ad's callback with fullScreenListener.
                // If read afterwards, fullScreenCallback would be this adapter's own listener, and
                // relayed events would come back to it.
                fullScreenCallback = rewardedAd.getFullScreenContentCallback();
                showAd();
            });
        });
    }

    public final void initialize(MediationParams params) {
        // Config and block subscription are in place before startLoad is called.
        initGamAd();
        initBlockRules();
        rewardedLoadCallback = (RewardedAdLoadCallback) params.getAdListener();
        startLoad();
    }

    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        public final void createRewardInterceptor() {
            // Built when the ad is shown. It holds the RewardedAd weakly together with the
            // dispatcher, scope and GAM config, and is stored in tracker.
            tracker = RewardInterceptorFactory.INSTANCE.create(new MediationRewardInterceptorParams<>(
                    new WeakReference<>(adRef.get().getGamRewardedAd()),
                    eventDispatcher, scope, gamAdapter, null));
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (loader != null) {
                loader.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // The dismiss can arrive both from the SDK and from a block on display; handle it once
            if (loading.get()) {
                return;
            }
            loading.set(true);
            super.onAdDismissedFullScreenContent();
            if (loader != null) {
                loader.onAdClosed();
            }
            // The publisher's dismiss callback and the clearing of the ad wait until the
            // duration-limit and click-threshold jobs are done.
            eventDispatcher.whenJobsDone(new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD},
                    () -> {
                        AdUtils.runOnUiThread(() -> {
                            if (fullScreenCallback != null) {
                                fullScreenCallback.onAdDismissedFullScreenContent();
                            }
                        });
                        // After the publisher is told, the callback is detached from the ad and
                        // the stored ad is cleared.
                        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
                            adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
                        }
                        if (adRef.get() != null) {
                            adRef.get().setRewardedAd(null);
                        }
                        return Unit.INSTANCE;
                    });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }

            if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
                adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
            }

            adRef.get().setRewardedAd(null);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The state tracker hears about the display first. The reward interceptor is created
            // only when a loader and wrapper exist.
            stateTracker.notifyAdDisplayed();
            if (loader != null && adRef.get() != null) {
                createRewardInterceptor();
                loader.onAdShown(adRef.get().getGamRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    public final void setupPaidEvents(RewardedAd rewardedAd) {
        // The getter and setter lambdas let AdRevenueListener read the ad's paid-event listener
        // and replace it.
        paidEventTracker = new AdRevenueListener(
                rewardedAd::getOnPaidEventListener,
                (listener) -> {
                    rewardedAd.setOnPaidEventListener(listener);
                    return Unit.INSTANCE;
                },
                scope,
                eventDispatcher,
                null
        );
    }

    public void refreshConfig() {
        initGamAd();
    }


    @Override
    public Object getAdObject() {
        // The ad object given to the mediation layer is the load callback itself, so load results
        // come to this adapter.
        return loadCallbackListener;
    }

    @Override
    public Object createAdObject() {
        return getAdObject();
    }
}
