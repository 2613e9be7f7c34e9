/*
 * Wraps an AppLovin MAX interstitial by standing between the SDK and the app's own
 * `MaxAdListener`. Each MAX event is forwarded to that listener and, where present, to the loader.
 * On load, it hooks the revenue listener and resets display state. A background task then builds
 * the mediator data before the app hears about the load on the UI thread. Atomic flags make a hide
 * count only after a display and only once per cycle. A blocked ad triggers a synthesised hide,
 * and revenue events are published before reaching the SDK listener that was installed earlier.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class MaxInterstitialController extends AdHandlerBase<MaxInterstitialAd> {

    /**
     * Set by the first handled hide so repeated hides are ignored; cleared by `release`.
     */
    public final AtomicBoolean closedFlag = new AtomicBoolean(false);
    /**
     * Guards the one-time revenue hook; `release` does not reset it.
     */
    public final AtomicBoolean revenueHookedFlag = new AtomicBoolean(false);
    /**
     * Hides arriving before a display are ignored.
     */
    public final AtomicBoolean displayedFlag = new AtomicBoolean(false);
    /**
     * Kept so `notifyHiddenIfDisplayed` can replay a hide with the displayed ad.
     */
    public WeakReference<MaxAd> displayedAdRef = null;
    public final MaxAdListener userListener;
    /**
     * The revenue listener read from the fullscreen implementation before ours replaced it, so its
     * callbacks still arrive.
     */
    public MaxAdRevenueListener sdkRevenueListener;
    /**
     * Starts at construction time, so a click within 200 ms of creating the controller is also
     * dropped.
     */
    public long lastClickTime;

    public MaxInterstitialController(MediationParams params) {
        super(params);
        userListener = (MaxAdListener) params.getAdListener();
        startLoad();
        lastClickTime = System.currentTimeMillis();
    }

    public final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            hookRevenueListener();
            // Resets the closed/displayed flags and displayed-ad reference so the newly loaded ad
            // starts a fresh display cycle.
            release();
            // Extracts the loaded creative details from the ad in the background, then notifies the listener on the UI thread
            TaskExecutor.getInstance().execute(new SafeCallable(() -> {
                // The wrapped ad is held weakly and may already be gone when the task runs; then
                // no data is built.
                if (adRef == null || adRef.get() == null) return;
                MediatorExtraData adInfo = createAdInfo((MaxInterstitialAd) adRef.get(), null, null);
                adInfo.setCid(ad.getCreativeId());
                adInfo.setNetworkUnitId(ad.getNetworkPlacement());
                adInfo.setAdObject(MaxAdHelper.INSTANCE.findCredentials(ad));
                adInfo.setJsonData(MaxAdHelper.INSTANCE.toRevenueJson(ad));
                String className = null;
                // In bidding, the `adapter_class` extra is preferred and the helper lookup is the
                // fallback; otherwise the helper is used directly.
                if (bidding != null) {
                    if (adInfo.getExtras() != null) {
                        className = adInfo.getExtras().getString("adapter_class");
                    }
                    if (className == null) {
                        className = MaxAdHelper.INSTANCE.getAdapterClassName(ad);
                    }
                } else {
                    className = MaxAdHelper.INSTANCE.getAdapterClassName(ad);
                }
                loadWithRetry(ad, adInfo, className);
                // When `handleNullRequest` returns false, the request's handler becomes the loader
                // and is told about the load.
                if (!handleNullRequest(request, AdFormat.INTERSTITIAL)) {
                    loader = request.getHandler();
                    if (loader != null) {
                        loader.onAdLoaded(request.getReferent());
                    }
                }
            }), result -> {
                // The app listener is called on the UI thread, and `onStart` runs only if such a
                // listener exists.
                AdUtils.runOnUiThread(() -> {
                    if (userListener != null) {
                        userListener.onAdLoaded(ad);
                        onStart();
                    }
                });
            });
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (userListener != null) {
                userListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            displayedAdRef = new WeakReference<>(ad);
            displayedFlag.set(true);
            if (stateTracker != null) {
                stateTracker.notifyAdDisplayed();
            }
            if (loader != null) {
                loader.onAdShown(adRef.get());
            }
            if (userListener != null) {
                userListener.onAdDisplayed(ad);
                onHookZ();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (userListener != null) {
                userListener.onAdDisplayFailed(ad, error);
            }
            onHookY();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // `closedFlag` lets the first hide through; a second hide in the same cycle, such as
            // one replayed by `notifyHiddenIfDisplayed`, is skipped.
            if (!displayedFlag.get()) {
                return;
            }
            if (!closedFlag.get()) {
                closedFlag.set(true);
                if (loader != null) {
                    loader.onAdClosed();
                    loader.onStop();
                }
                // The app's hide callback is posted after `getHideDelayMillis`, letting the
                // loader's close and stop run first.
                AdUtils.postOnUiDelayed(() -> {
                    if (userListener != null) {
                        userListener.onAdHidden(ad);
                        onHookX();
                    }
                }, getHideDelayMillis());
            }
        }

        public final long getHideDelayMillis() {
            // One second (1000 ms) when `isDone` is true, otherwise immediate.
            if (isDone()) {
                return TimeUnit.SECONDS.toMillis(1);
            }
            return 0;
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            long now = System.currentTimeMillis();
            // Debounce keyed on the last accepted click. For example, clicks at 1000, 1150 and
            // 1250 ms: 1150 is dropped (150 < 200), and 1250 is accepted because 250 ≥ 200 from
            // the click at 1000.
            if (now - lastClickTime >= 200) {
                lastClickTime = now;
                if (loader != null) {
                    loader.onAdClicked();
                }
                if (userListener != null) {
                    userListener.onAdClicked(ad);
                }
            }
        }
    };

    public final MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Revenue data is published on the event bus first, then passed on so the earlier SDK
            // listener still works.
            eventDispatcher.publish(AdEvent.ON_REVENUE_EXTRACTED, MaxAdHelper.INSTANCE.toRevenueJson(ad));
            if (sdkRevenueListener != null) {
                sdkRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    @Override
    public void release() {
        super.release();
        if (adRef != null) {
            MaxInterstitialAd interstitialAd = (MaxInterstitialAd) adRef.get();
        }
        closedFlag.set(false);
        displayedFlag.set(false);
        if (displayedAdRef != null) {
            displayedAdRef.clear();
        }
        displayedAdRef = null;
    }

    @Override
    public void registerBlockListener() {
        // Both forced-close events run `reportClose` before the base class registers its own
        // subscriptions.
        subscriptions.add(new EventBusParams(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, this::reportClose));
        subscriptions.add(new EventBusParams(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, this::reportClose));
        super.registerBlockListener();
    }

    public final Unit reportClose(Object data) {
        // Writes a value into the MAX fullscreen ad through the helper before the forced close
        // proceeds.
        MaxAdHelper.INSTANCE.injectFullscreenEnum(adRef.get(), 0);
        return Unit.INSTANCE;
    }

    public final void notifyHiddenIfDisplayed() {
        // Replays the hide only if a display happened and its ad is still reachable.
        if (displayedFlag.get()) {
            if (displayedAdRef != null && displayedAdRef.get() != null) {
                adListener.onAdHidden(displayedAdRef.get());
            }
        }
    }

    public final void hookRevenueListener() {
        // The flag is set before the class and reflection checks, so a failed hook is not retried.
        // The existing listener is saved first, then ours is installed on both the public ad and
        // its implementation.
        if (!revenueHookedFlag.get()) {
            if (adRef != null && adRef.get() != null) {
                revenueHookedFlag.set(true);
                if (AdUtils.isClassAvailable("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl")) {
                    MaxFullscreenAdImpl fullscreenAd = ReflectionUtils3.resolve(MaxFullscreenAdImpl.class, adRef.get(), 0);
                    if (fullscreenAd != null) {
                        sdkRevenueListener = ReflectionUtils2.getFieldValue(fullscreenAd, "revenueListener", 1, MaxAdRevenueListener.class);
                        adRef.get().setRevenueListener(revenueListener);
                        fullscreenAd.setRevenueListener(revenueListener);
                    }
                }
            }
        }
    }


    @Override
    public Unit onAdBlocked(AdBlockReason[] adBlockReasons) {
        super.onAdBlocked(adBlockReasons);
        // Everything here depends on the MAX adapter listener class being present. The adapter is
        // told the ad was hidden, the loader stops, and the app gets a hide if the ad was shown.
        if (AdUtils.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener")) {
            MaxInterstitialAdapterListener impl = ReflectionUtils3.resolve(ReflectionId.APPLOVIN_INTERSTITIAL_ADAPTER_LISTENER, MaxInterstitialAdapterListener.class, adRef.get(), 4);
            if (impl != null) {
                impl.onInterstitialAdHidden();
            }
            if (loader != null) {
                loader.onStop();
            }
            notifyHiddenIfDisplayed();
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object createAdObject() {
        // The object handed out is this MAX listener rather than an ad.
        return adListener;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void showAd() {
    }

    public MediatorExtraData createAdInfo(MaxInterstitialAd maxAd, String responseId, Object revenueObj) {
        // Records the ad unit id as a side effect; `responseId` and `revenueObj` are ignored.
        adUnitId = maxAd.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, maxAd, AdFormat.INTERSTITIAL, adUnitId);
    }
}
