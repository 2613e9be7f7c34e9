/*
 * Holds the shared state and lifecycle of one mediated ad: the ad object held weakly, a network
 * loader, the current request adapter, a tracker and an event bus on a main scope from
 * ScopeManager. The constructor subscribes onAdBlocked to ON_AD_BLOCKED, and that callback turns a
 * verdict into the loaded or failed flag. loadWithRetry builds a request adapter and follows
 * redirects for at most five attempts. release frees the per-load parts and may run again. destroy
 * does the same and also drops the listener, bidding, event bus, scope and state tracker.
 */
package p.haeg.mediation;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

public abstract class AdHandlerBase<T> implements AdController3 {

    public final AdFormat adFormat;
    public WeakReference<T> adRef;
    public AdNetworkHandler loader;
    /**
     * Set only by onAdBlocked and cleared by release; isDone is true once this flag or failed is
     * set.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    public final AtomicBoolean failed = new AtomicBoolean(false);
    public AHListener listener;
    public AdNetworkAdapter request;
    public MediationRewardInterceptor<?, ?> tracker;
    public String adUnitId;
    public AdConfig2 stateTracker = new AdConfig2();
    public CoroutineScope scope;
    public EventBus eventDispatcher;
    public final List<EventBusParams<?>> subscriptions;
    public InAppBidding bidding;

    public AdHandlerBase(MediationParams params) {
        this.listener = params.getPublisherEvents();
        // The ad is held weakly, so adRef.get() gives null once the ad has been collected.
        this.adRef = new WeakReference<>((T) params.getAdObject());
        this.adFormat = params.getAdFormat();
        this.scope = ScopeManager.INSTANCE.createMainScope();
        this.eventDispatcher = new EventBus(scope);
        this.subscriptions = new ArrayList<>();
        this.bidding = params.getBidding();
        // The format is recorded in the registry's interstitial map as SUCCESS_INIT, but only when
        // params supplies a non-null format.
        if (this.adFormat != null) {
            AdFormatRegistry.INSTANCE.getInterstitialInstances().put(this.adFormat, IntegrationStatus.SUCCESS_INIT);
        }
        // Must follow the assignments of eventDispatcher and subscriptions above, since
        // registerBlockListener uses both.
        registerBlockListener();
    }


    public void onStart() {
        // empty
    }

    /**
     * Resets both flags, so isDone turns false, and nulls loader, request and tracker.
     * stateTracker is only cleared and stays usable. Each step is null-checked, so repeat calls do
     * nothing more.
     */
    public void release() {
        loaded.set(false);
        failed.set(false);
        if (loader != null) {
            loader.release();
            loader = null;
        }
        if (stateTracker != null)
            stateTracker.clear();
        releaseRequest();
        if (tracker != null) {
            tracker.reset();
            tracker = null;
        }
    }

    public abstract void loadAd();

    public abstract void showAd();

    public void registerBlockListener() {
        subscriptions.add(new EventBusParams<>(AdEvent.ON_AD_BLOCKED, this::onAdBlocked));
        this.eventDispatcher.subscribeAll(subscriptions);
    }

    public void startLoad() {
        loadAd();
        showAd();
    }


    /**
     * Any reason counted as blocking by AdBlockReasonChecker marks the ad failed; otherwise it is
     * marked loaded. Unit is the return type the event bus subscription takes.
     */
    public Unit onAdBlocked(AdBlockReason[] adBlockReasons) {
        if (AdBlockReasonChecker.INSTANCE.hasBlockingReason(adBlockReasons)) {
            failed.set(true);
        } else {
            loaded.set(true);
        }

        return Unit.INSTANCE;
    }

    @Override
    public void destroy() {
        release();
        listener = null;
        if (adRef != null) {
            adRef.clear();
        }
        bidding = null;

        if (eventDispatcher != null) {
            // Unsubscribes before resetting the bus and cancelling the scope. Afterwards
            // eventDispatcher, scope and stateTracker are null, so buildRequest and
            // handleNullRequest need a handler that has not been destroyed.
            eventDispatcher.unsubscribeAll(subscriptions);
            eventDispatcher.reset();
        }
        eventDispatcher = null;
        ScopeManager.INSTANCE.cancelScope(scope);
        scope = null;
        if (stateTracker != null)
            stateTracker.clear();
        stateTracker = null;
    }

    /**
     * Each attempt frees the previous request, builds params for the current key carrying the last
     * redirect data, and asks AdNetworkSelector for an adapter. A pending redirect from
     * AdRequestFactory sets the entry's SDK to NONE and makes the redirect's adapter name the next
     * key; otherwise the loop stops. Example: key A redirects to B and B has no redirect, so two
     * attempts run and request holds B's adapter. After five redirects the loop ends and the fifth
     * adapter is kept.
     */
    public void loadWithRetry(Object internalListener, MediatorExtraData entry, String primaryKey) {
        ScarBiddingRedirectData adError = null;
        String key;
        String currentCycleKey = primaryKey;

        for (int attempt = 1; attempt <= 5; attempt++) {
            key = currentCycleKey;
            releaseRequest();

            AdNetworkParams params = buildRequest(internalListener, entry, key);
            params.setAdListenerHolder(adError);
            request = AdNetworkSelector.INSTANCE.createAdapter(params);
            adError = AdRequestFactory.findAdConfig(request);
            if (adError != null && adError.consumeRedirectPending()) {
                entry.setAdNetworkSdk(AdSdk.NONE);
                currentCycleKey = adError.getAdapterName();
            } else {
                break;
            }
        }
    }

    public void onHookX() {
        // empty
    }


    /**
     * Starts the tracker and returns true only when the ad is not loaded and isTrackerBusy is
     * false. With no tracker it still returns true but starts nothing.
     */
    public boolean tryLoad(Object listener) {
        if (!isLoaded() && !isTrackerBusy()) {
            notifyTracker(listener);
            return true;
        }
        return false;
    }

    public void onHookY() {
        // empty
    }

    public boolean handleNullRequest(AdNetworkAdapter request, AdFormat adFormat) {
        // A missing adapter is reported to stateTracker as AD_NETWORK_NOT_SUPPORTED with
        // AdSdk.NONE, and true signals that the report was made.
        if (request == null) {
            stateTracker.onAdNotVerified(adRef.get(), adFormat, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, listener);
            return true;
        }
        return false;
    }

    public void onHookZ() {
        // empty
    }


    public AdNetworkParams buildRequest(Object internalListener, MediatorExtraData entry, String primaryKey) {
        AdNetworkParams params = new AdNetworkParams(
                stateTracker,
                entry,
                internalListener,
                eventDispatcher,
                listener,
                bidding
        );
        params.setAdUnitKey(primaryKey);
        return params;
    }


    @Override
    public void show() {
        if (loader != null) {
            loader.onResume();
        }
    }


    @Override
    public void setPayload(Object payload) {
        //empty
    }

    @Override
    public AdResult getLoadResult() {
        if (loader != null)
            return loader.getAdResult();
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public final void notifyTracker(Object listener) {
        if (tracker != null)
            tracker.start();
    }

    @Override
    public AdResult getShowResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }


    @Override
    public void pause() {
        if (loader != null) {
            loader.pause();
        }
    }


    @Override
    public String getAdUnitId() {
        return adUnitId;
    }


    @Override
    public void onStop2() {
        showAd();
        if (loader != null) {
            loader.onStop();
        }
    }

    @Override
    public Object getAdObject() {
        return createAdObject();
    }

    public final void releaseRequest() {
        if (request != null) {
            request.release();
            request = null;
        }
    }

    public abstract Object createAdObject();

    public boolean isLoaded() {
        return loaded.get();
    }

    @Override
    public String toString() {
        return "MH{adFormat=" + adFormat + ", ANH=" + loader + "}";
    }

    public boolean isFailed() {
        return failed.get();
    }

    public boolean isDone() {
        return isLoaded() || isFailed();
    }

    public boolean isTrackerBusy() {
        // True only when a tracker exists and reports itself closed; tryLoad then refuses to
        // start.
        return tracker != null && tracker.isClosed();
    }

}
