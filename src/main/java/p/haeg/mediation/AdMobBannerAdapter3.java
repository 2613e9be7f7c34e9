/*
 * Wraps an AdMob AdView so the SDK can follow its banner lifecycle. The app's own listener is read
 * from the view in loadAd, and showAd then installs adListener, which forwards each event to that
 * listener and adds tracking calls. When the banner loads, setPayload builds MediatorExtraData
 * from the view and runs response and view extraction plus loadWithRetry on TaskExecutor before
 * handing the referent to the loader. The second callback given to execute is the path that
 * reports onAdLoaded to the app. destroy releases the revenue helper and puts the app's listener
 * back on the view.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import kotlin.Unit;

public class AdMobBannerAdapter3 extends AdHandlerBase<AdView> {

    /**
     * The app's listener as read from the view in loadAd; every adListener event is forwarded to
     * it when it is non-null, and destroy reinstalls it.
     */
    public AdListener clientAdListener = null;
    /**
     * Created at most once by initPaidEventHelper; destroy releases it and sets it back to null so
     * a later load builds a new one.
     */
    public AdRevenueListener paidEventHelper = null;

    public AdMobBannerAdapter3(MediationParams params) {
        super(params);
        // Loading starts from the constructor body; adListener, a field initialiser, is already
        // assigned here because initialisers run right after super.
        startLoad();
    }

    @Override
    public void loadAd() {
        // This must run before showAd replaces the listener; read afterwards, it would return
        // adListener itself, and each forwarded event would call back into the same object.
        this.clientAdListener = adRef.get().getAdListener();
    }

    @Override
    public void showAd() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(adListener);
        }
    }

    public final void initPaidEventHelper() {
        if (paidEventHelper != null) {
            return;
        }
        // The getter and setter lambdas read adRef.get() at call time, so they act on whatever
        // view the weak reference still holds; the setter returns Unit.INSTANCE to satisfy a
        // Kotlin function type.
        this.paidEventHelper = new AdRevenueListener(
                () -> adRef.get().getOnPaidEventListener(),
                (paidEventListener) -> {
                    adRef.get().setOnPaidEventListener(paidEventListener);
                    return Unit.INSTANCE;
                },
                scope,
                eventDispatcher,
                new RevenueExtractor(scope, eventDispatcher)
        );
    }

    public MediatorExtraData createAdapter(AdView adObject, String className, Object view) {
        // Side effect: stores the view's unit id in the shared adUnitId field; className and view
        // are not used.
        adUnitId = adObject.getAdUnitId();
        return new MediatorExtraData(AdSdk.ADMOB, adObject, AdFormat.BANNER, adUnitId);
    }

    @Override
    public void destroy() {
        if (paidEventHelper != null) {
            this.paidEventHelper.release();
            this.paidEventHelper = null;
        }
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(clientAdListener);
        }
        super.destroy();
    }

    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The app's onAdLoaded is not forwarded here; it is reached through setPayload, either
            // directly when the view is gone or from the UI-thread callback.
            release();
            setPayload(null);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (clientAdListener != null) {
                clientAdListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (clientAdListener != null) {
                clientAdListener.onAdImpression();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            // loader is assigned only inside the background task in setPayload, so it stays null
            // if the ad opens before that task has finished.
            if (loader != null) {
                loader.onAdDisplayed(null);
            }
            if (clientAdListener != null) {
                clientAdListener.onAdOpened();
                onImpression();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Posted to the UI thread so the loader is stopped and this adapter released before
            // the app hears onAdClosed.
            AdUtils.runOnUiThread(() -> {
                if (loader != null) {
                    loader.onStop();
                }
                release();
                if (clientAdListener != null) {
                    clientAdListener.onAdClosed();
                    onAdDismissed();
                }
            });
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();

            if (clientAdListener != null) {
                clientAdListener.onAdClicked();
            }
        }
    };

    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void setPayload(Object payload) {
        // The tracker is marked as loaded before the view check, so it is marked even when the
        // view has already been collected.
        if (stateTracker != null) {
            stateTracker.markLoaded();
        }

        if (adRef.get() == null) {
            if (clientAdListener != null) {
                clientAdListener.onAdLoaded();
            }
            return;
        }
        initPaidEventHelper();
        // Falls back to the ADMOB name when the view carries no response info.
        String adapter = adRef.get().getResponseInfo() != null ?
                adRef.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
        MediatorExtraData mediatorExtraData = createAdapter(adRef.get(), null, null);
        if (adRef.get().getAdSize() != null) {
            mediatorExtraData.setSizeConfig(new AdSize(AdFormat.BANNER, adRef.get().getAdSize().getWidth(), adRef.get().getAdSize().getHeight()));
        }
        TaskExecutor.getInstance().execute(new SafeCallable(() -> {
                    // The view is checked again inside the task because the weak reference can be
                    // cleared between scheduling and execution.
                    if (adRef != null && adRef.get() != null) {
                        AdEventTracker.applyResponseInfo(adRef.get().getResponseInfo(), mediatorExtraData);
                        AdEventTracker.applyAdView(adRef.get(), mediatorExtraData, adapter);
                        loadWithRetry(adRef.get(), mediatorExtraData, adapter);
                        // When the request should be skipped, loader keeps its earlier value and
                        // the paid-event helper is not notified.
                        if (shouldSkipAd(request, AdFormat.BANNER)) {
                            return;
                        }
                        loader = request.getAdObject();

                        if (loader != null) {
                            loader.onAdLoaded(request.getReferent());
                            if (paidEventHelper != null) {
                                paidEventHelper.onSyncCreated(true);
                            }
                        }
                    }
                }
        ), error -> AdUtils.runOnUiThread(() -> {
            // This UI-thread callback is where the app's onAdLoaded and this adapter's onStart are
            // called.
            if (clientAdListener != null) {
                clientAdListener.onAdLoaded();
                onStart();
            }
        }));
    }

}
