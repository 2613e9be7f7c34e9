/*
 * Intercepts AppLovin MAX rewarded-ad callbacks. maxAdListener, which createAdObject returns,
 * receives the MAX events. It drives the internal adapter (loader) and forwards each event to the
 * publisher's listener, which is taken from the mediation params. On load, the wrapper hooks
 * revenue reporting by reflection: internalRevenueListener dispatches the revenue JSON and then
 * chains to the publisher's original revenue listener. A background task then builds the mediator
 * request and the adapter, and the publisher is told about the load on the UI thread. Atomic flags
 * record whether revenue is hooked, whether the ad was displayed and whether its close was
 * handled; release resets the last two and restores the original revenue listener.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxRewardedAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class MaxRewardedAdWrapper extends AdHandlerBase<MaxRewardedAd> {

    public final MaxRewardedAdListener userRewardListener;
    public MaxAdRevenueListener revenueListener;
    public RewardedConfig3 rewardedDelegate;

    /**
     * Ensures the close is processed once per display; release clears it for the next ad.
     */
    public final AtomicBoolean closeHandled = new AtomicBoolean(false);
    public final AtomicBoolean revenueHooked = new AtomicBoolean(false);
    public final AtomicBoolean adDisplayed = new AtomicBoolean(false);

    /**
     * Wall-clock milliseconds of the last accepted click, used to drop clicks that come less than
     * 200 ms apart.
     */
    public long lastClickTime;
    public WeakReference<MaxAd> lastShownAd = null;

    public final MaxRewardedAdListener maxAdListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            if (tryLoad(ad)) {
                if (userRewardListener != null) {
                    userRewardListener.onUserRewarded(ad, reward);
                }
            }
        }

        // Delay before the publisher's hidden callback: 1000 ms when isDone() is true, otherwise
        // 0, meaning the callback is posted with no delay.
        public final long getTimeoutMillis() {
            if (isDone()) {
                return TimeUnit.SECONDS.toMillis(1);
            }
            return 0;
        }

        public final void setupTracker(MaxAd ad) {
            // The ad and the publisher listener are held through weak references, so the tracker
            // does not keep them reachable.
            MediationRewardWebViewRequest webViewRequest = new MediationRewardWebViewRequest<>(
                    new WeakReference<>(ad),
                    loader.getAdNetworkParams().getEventBus(),
                    loader.getAdNetworkParams().getScope(),
                    rewardedDelegate,
                    new WeakReference<>(userRewardListener)
            );
            tracker = MaxRewardAdapter.Companion.create(webViewRequest);
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // release restores the publisher's revenue listener on the ad, so the check below puts
            // internalRevenueListener back whenever the hook is active. This keeps revenue flowing
            // through the wrapper after a reload.
            hookRevenueListener();
            MaxRewardedAdWrapper.this.release();
            if (revenueHooked.get() && adRef != null && adRef.get() != null) {
                adRef.get().setRevenueListener(internalRevenueListener);
            }
            // Request building runs on the executor. The second lambda posts to the UI thread,
            // where it notifies the publisher of the load and calls onStart.
            TaskExecutor.getInstance().execute(new SafeCallable(() -> {
                if (adRef == null || adRef.get() == null) {
                    return;
                }
                MediatorExtraData extraData = createAdRequest(adRef.get(), null, null);
                extraData.setCreativeId(ad.getCreativeId());
                extraData.setNetworkPlacement(ad.getNetworkPlacement());
                MaxAdHelper maxAdHelper = MaxAdHelper.INSTANCE;
                extraData.setCredentials(maxAdHelper.findCredentials(ad));
                extraData.setRevenueJson(maxAdHelper.toRevenueJson(ad));
                // How the adapter class is chosen. With bidding, the "adapter_class" extra wins
                // and the helper lookup is the fallback. Without bidding, the helper is used
                // directly. For example, if bidding is set and the extras lack the key, the
                // helper's class name is used.
                String adapterClass = null;
                if (bidding != null) {
                    if (extraData.getExtras() != null) {
                        adapterClass = extraData.getExtras().getString("adapter_class");
                    }
                    if (adapterClass == null) {
                        adapterClass = maxAdHelper.getAdapterClassName(ad);
                    }
                } else {
                    adapterClass = maxAdHelper.getAdapterClassName(ad);
                }

                loadWithRetry(ad, extraData, adapterClass);

                // Stops here when handleNullRequest reports the request unusable, so createAdapter
                // is never called on it.
                if (handleNullRequest(request, AdFormat.REWARDED)) {
                    return;
                }
                loader = request.createAdapter();
                if (loader != null) {
                    loader.onAdLoaded(request.getAd());
                }
            }), r -> AdUtils.runOnUiThread(() -> {
                if (userRewardListener != null) {
                    userRewardListener.onAdLoaded(ad);
                    onStart();
                }
            }));
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (userRewardListener != null) {
                userRewardListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // The shown ad is kept weakly so that notifyHiddenCallback can replay onAdHidden later
            // without keeping the ad alive.
            lastShownAd = new WeakReference<>(ad);
            adDisplayed.set(true);
            stateTracker.markDisplayed();
            // The tracker is set up, and the adapter notified, only when an internal adapter
            // exists.
            if (loader != null) {
                setupTracker(ad);
                loader.onAdDisplayed(adRef.get());
            }
            if (userRewardListener != null) {
                userRewardListener.onAdDisplayed(ad);
                onAdDisplayedNotified();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Only a displayed ad whose close is not yet handled goes further. A second
            // onAdHidden, for example one replayed by notifyHiddenCallback after the real
            // callback, is ignored until release.
            if (adDisplayed.get() && !closeHandled.get()) {
                closeHandled.set(true);
                if (loader != null) {
                    loader.onAdClosed();
                    loader.onStop();
                }
                // The internal adapter is closed and stopped first. The publisher's hidden
                // callback follows after getTimeoutMillis.
                AdUtils.postOnUiDelayed(() -> {
                    if (userRewardListener != null) {
                        userRewardListener.onAdHidden(ad);
                        onAdHiddenNotified();
                    }
                }, getTimeoutMillis());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (userRewardListener != null) {
                userRewardListener.onAdDisplayFailed(ad, error);
            }
            // Runs even when no publisher listener is set, unlike the display and hidden
            // notifications.
            onAdDisplayFailedNotified();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // Debounce example: with lastClickTime at 1000, a click at 1150 gives 150 < 200 and is
            // dropped. A click at 1250 is accepted and becomes the new reference time.
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 200) {
                return;
            }
            lastClickTime = now;
            if (loader != null) {
                loader.onAdClicked();
            }
            if (userRewardListener != null) {
                userRewardListener.onAdClicked(ad);
            }
        }
    };

    public MaxRewardedAdWrapper(MediationParams mediationParams) {
        super(mediationParams);
        initRewardedDelegate();
        // The cast requires the params listener to be a MaxRewardedAdListener. A null listener
        // stays null, and every forward is then skipped.
        this.userRewardListener = (MaxRewardedAdListener) mediationParams.getAdListener();
        startLoad();
        // The click timer starts at construction, so a click within 200 ms of creating the wrapper
        // is dropped.
        lastClickTime = System.currentTimeMillis();
    }

    public MediatorExtraData createAdRequest(MaxRewardedAd adRef, String creativeId, Object extras) {
        // Stores the ad unit id in the adUnitId field as a side effect. creativeId and extras are
        // not used.
        adUnitId = adRef.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, adRef, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void showAd() {

    }

    @Override
    public void registerEventSubscriptions() {
        // Both forced-close warnings, by time limit and by click threshold, go to
        // onRewardedCompleted.
        eventSubscriptions.add(new EventSubscription(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, this::onRewardedCompleted));
        eventSubscriptions.add(new EventSubscription(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, this::onRewardedCompleted));
        super.registerEventSubscriptions();
    }

    @Override
    public Object createAdObject() {
        return maxAdListener;
    }

    @Override
    public void release() {
        super.release();
        if (adRef != null && adRef.get() != null) {
            // Puts back the publisher listener captured by hookRevenueListener. If nothing was
            // captured, this value is null.
            adRef.get().setRevenueListener(revenueListener);
        }
        closeHandled.set(false);
        adDisplayed.set(false);
        if (lastShownAd != null) {
            lastShownAd.clear();
        }
        lastShownAd = null;
    }

    public final void notifyHiddenCallback() {
        if (adDisplayed.get() && lastShownAd != null && lastShownAd.get() != null) {
            maxAdListener.onAdHidden(lastShownAd.get());
        }
    }

    public final void hookRevenueListener() {
        // revenueHooked is set before the class and reflection checks, so the hook is tried only
        // once even if those lookups fail.
        if (!revenueHooked.get()) {
            if (adRef != null && adRef.get() != null) {
                revenueHooked.set(true);
                // The class check keeps MaxRewardedAdImpl from being touched when that
                // implementation class is absent.
                if (AdUtils.isClassAvailable("com.applovin.impl.mediation.ads.MaxRewardedAdImpl")) {
                    MaxRewardedAdImpl obj = ReflectionUtils3.resolve(MaxRewardedAdImpl.class, adRef.get(), 0);
                    if (obj != null) {
                        // Keep the publisher's revenue listener so it can still be called after ours
                        revenueListener = ReflectionUtils2.getFieldValue(obj, "revenueListener", 2, MaxAdRevenueListener.class);
                        adRef.get().setRevenueListener(internalRevenueListener);

                        // The internal listener is installed on both the public ad and its
                        // implementation object.
                        obj.setRevenueListener(internalRevenueListener);
                    }
                }
            }
        }
    }

    public final MaxAdRevenueListener internalRevenueListener = ad -> {
        // The revenue JSON is dispatched first, then the captured publisher listener, if any, is
        // called.
        eventDispatcher.dispatch(AdEvent.ON_REVENUE_EXTRACTED, MaxAdHelper.INSTANCE.toRevenueJson(ad));
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    };

    public final void initRewardedDelegate() {
        this.rewardedDelegate = (RewardedConfig3) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] adBlockReasons) {
        super.onAdBlocked(adBlockReasons);

        // Runs only when MAX's adapter-listener class is present. notifyHiddenCallback then
        // replays onAdHidden only if an ad was displayed and its weak reference still holds it.
        if (AdUtils.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener")) {
            MaxRewardedAdapterListener listener = ReflectionUtils3.resolve(ReflectionId.APPLOVIN_REWARDED_ADAPTER_LISTENER,
                    MaxRewardedAdapterListener.class,
                    adRef.get(),
                    4
            );
            if (listener != null) {
                listener.onRewardedAdHidden();
            }
            notifyHiddenCallback();
        }
        return Unit.INSTANCE;
    }

    public final Unit onRewardedCompleted(Object o) {
        MaxAdHelper.INSTANCE.injectFullscreenEnum(adRef.get(), 0);
        return Unit.INSTANCE;
    }


    @Override
    public void onConfigUpdated()
    {
        // The base class update runs first, then the rewarded config is read again.
        super.onConfigUpdated();
        initRewardedDelegate();
    }
}
