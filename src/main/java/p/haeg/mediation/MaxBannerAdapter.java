/*
 * Wraps a MAX banner view. The app's listener comes from the params or, failing that, is read from
 * the view by MaxAdHelper; showAd installs adListener only when one was found, and adListener
 * forwards every MAX callback to it. On load, the revenue listener is swapped once and
 * MediatorExtraData is built with size, creative id, unit id, credentials, revenue JSON and
 * adapter class. loadWithRetry then runs on TaskExecutor before the referent goes to the loader.
 * revenueEventListener publishes revenue JSON and passes each event on to the view's original
 * listener, and destroy restores both original listeners.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.util.concurrent.atomic.AtomicBoolean;

public class MaxBannerAdapter extends AdHandlerBase<MaxAdView> {
    /**
     * Comes from the params in the constructor, or from the view in loadAd when the params gave
     * none; destroy puts it back on the view.
     */
    public MaxAdViewAdListener clientAdListener;
    /**
     * The view's original revenue listener, read by reflection; it stays null if the internal
     * object is not found, and destroy restores it even then.
     */
    public MaxAdRevenueListener revenueListener;
    /**
     * Makes the revenue swap happen at most once per adapter, even across repeated loads.
     */
    public final AtomicBoolean revenueTracked = new AtomicBoolean(false);

    public MaxBannerAdapter(MediationParams params) {
        super(params);
        if (params.getAdListener() instanceof MaxAdViewAdListener) {
            this.clientAdListener = (MaxAdViewAdListener) params.getAdListener();
        }
        startLoad();
    }

    @Override
    public void loadAd() {
        try {
            // Listener lookup failures are swallowed, so clientAdListener can stay null, and in
            // that case showAd never installs adListener.
            if (clientAdListener == null) {
                Object innerAdListener = MaxAdHelper.INSTANCE.getAdListener(adRef.get());
                if (innerAdListener instanceof MaxAdViewAdListener) {
                    clientAdListener = (MaxAdViewAdListener) innerAdListener;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showAd() {
        // With no app listener, adListener is not installed, so no load, display or revenue
        // tracking happens for this view.
        if (clientAdListener != null) {
            adRef.get().setListener(adListener);
        }
    }

    public final void loadRevenueListener() {
        if (!revenueTracked.get() && adRef != null && adRef.get() != null) {
            // The flag is set before the class check, so the swap is never retried when
            // MaxAdViewImpl is absent or cannot be resolved.
            revenueTracked.set(true);
            if (AdUtils.isClassAvailable("com.applovin.impl.mediation.ads.MaxAdViewImpl")) {
                // Swap the SDK's internal revenue listener for our own, keeping the original to forward to
                MaxAdViewImpl maxAdViewImpl = ReflectionUtils3.resolve(MaxAdViewImpl.class, adRef.get(), 0);
                if (maxAdViewImpl != null) {
                    revenueListener = ReflectionUtils2.getFieldValue(maxAdViewImpl, "revenueListener", 1, MaxAdRevenueListener.class);
                    // The wrapper is installed on both the public view and its internal
                    // implementation.
                    this.adRef.get().setRevenueListener(revenueEventListener);
                    maxAdViewImpl.setRevenueListener(revenueEventListener);
                }
            }
        }
    }

    public MediatorExtraData createAdapter(MaxAdView adObject, String className, Object view) {
        // Side effect: stores the view's unit id in the shared adUnitId field; className and view
        // are not used.
        adUnitId = adObject.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, adObject, AdFormat.BANNER, adUnitId);
    }

    @Override
    public void destroy() {
        if (adRef != null && adRef.get() != null) {
            this.adRef.get().setListener(clientAdListener);
            this.adRef.get().setRevenueListener(revenueListener);
        }
        super.destroy();
    }

    public final MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            // Release runs first, before the view is checked.
            release();
            if (adRef != null && adRef.get() != null) {
                loadRevenueListener();
                MediatorExtraData mediatorExtraData = createAdapter(adRef.get(), null, null);
                // The size is taken from the loaded MaxAd rather than from the view.
                if (ad.getSize() != null) {
                    mediatorExtraData.setSizeConfig(new AdSize(AdFormat.BANNER, ad.getSize().getWidth(), ad.getSize().getHeight()));
                }
                TaskExecutor.getInstance().execute(new SafeCallable(() -> {
                            // The view is checked again inside the task because the weak reference
                            // can be cleared before it runs.
                            if (adRef != null && adRef.get() != null) {
                                mediatorExtraData.setCid(ad.getCreativeId());
                                mediatorExtraData.setNetworkUnitId(ad.getAdUnitId());
                                mediatorExtraData.setAdObject(MaxAdHelper.INSTANCE.findCredentials(ad));
                                mediatorExtraData.setJsonData(MaxAdHelper.INSTANCE.toRevenueJson(ad));
                                String adapterClassName;
                                // When bidding is set, an "adapter_class" extra takes priority and
                                // a null value or absent extras fall back to the ad's adapter class.
                                if (bidding != null) {
                                    adapterClassName =
                                            mediatorExtraData.getExtras() != null ?
                                                    mediatorExtraData.getExtras().getString("adapter_class") : null;
                                    if (adapterClassName == null) {
                                        adapterClassName = MaxAdHelper.INSTANCE.getAdapterClassName(ad);
                                    }
                                } else {
                                    adapterClassName = MaxAdHelper.INSTANCE.getAdapterClassName(ad);
                                }

                                loadWithRetry(ad, mediatorExtraData, adapterClassName);

                                // When the request is treated as null, the task ends and loader
                                // keeps its previous value.
                                if (handleNullRequest(request, AdFormat.BANNER)) {
                                    return;
                                }
                                loader = request.getHandler();

                                if (loader != null) {
                                    loader.onAdLoaded(request.getReferent());
                                }
                            }
                        }
                ), error -> AdUtils.runOnUiThread(() -> {
                    // The app's onAdLoaded and this adapter's onStart are reached only through
                    // this UI-thread callback.
                    if (clientAdListener != null) {
                        clientAdListener.onAdLoaded(ad);
                        onStart();
                    }
                }));
            }

        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            // loader is set only by the load task, so a display that comes earlier is not reported
            // to it.
            if (loader != null) {
                loader.onAdShown(ad);
            }
            if (clientAdListener != null) {
                clientAdListener.onAdDisplayed(ad);
                // onHookZ runs only when an app listener exists; the same holds for onHookX on
                // hide.
                onHookZ();
            }
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            if (clientAdListener != null) {
                clientAdListener.onAdHidden(ad);
                onHookX();
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            if (clientAdListener != null) {
                clientAdListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            if (clientAdListener != null) {
                clientAdListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            if (clientAdListener != null) {
                clientAdListener.onAdDisplayFailed(ad, error);
            }
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
            if (clientAdListener != null) {
                clientAdListener.onAdExpanded(ad);
            }
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            if (clientAdListener != null) {
                clientAdListener.onAdCollapsed(ad);
            }
        }
    };

    public final MaxAdRevenueListener revenueEventListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            // Revenue JSON is published before the original listener is called, and the forwarding
            // is skipped when no original was found.
            eventDispatcher.publish(AdEvent.ON_REVENUE_EXTRACTED,
                    MaxAdHelper.INSTANCE.toRevenueJson(ad)
            );
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    @Override
    public Object createAdObject() {
        // Returns the forwarding listener itself.
        return adListener;
    }
}
