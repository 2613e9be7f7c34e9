/*
 * Turns a loaded ad reported by an AdAdapter2 into report traffic. onAdReady copies the adapter's
 * ids, size, type and SDKs into adResponse, publishes ON_PARAMS_READY and schedules an init
 * request. When sampling applies, it also builds a sample report, which responseInterceptor may
 * enrich asynchronously first. Requests built while isSuppressed() holds are queued in
 * pendingTasks. For GAM-mediated ads whose unit is on the SDK's blocked list, notifying and
 * sampling are skipped. Once a WebView is attached, on API 26 and later its client is wrapped to
 * cycle through a blank page and restore the banner's visibility.
 */
package p.haeg.mediation;

import android.os.Build;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdController<T> extends AdNetworkView {

	public AdAdapter2 adUnit;

	public WebAdController(AdRequestPayload adRequestUnit, AdAdapter2 adUnit2, DataEnricher3 responseInterceptor, AdFormat adFormat, Object viewRef, EventBus eventBus, boolean isTablet, boolean sampleEnabled, JSONObject response) {
		super(adFormat, viewRef, eventBus, isTablet, sampleEnabled, true, response);
		adResponse = adRequestUnit;
		this.adUnit = adUnit2;
		this.responseInterceptor = responseInterceptor;
		// Data counts as ready from construction.
		this.dataReady = new AtomicBoolean(true);
	}

	public void onAdReady(T config, JSONObject css) {
		try {
			// Set before anything that can throw, so it stays set even when a JSONException ends
			// the method early.
			loadStarted.set(true);
			applyConfig(config);
			if (!isGamBlocked()) {
				notifyParamsReady(config);
				sendSampleIfNeeded(config, css);
			}
			// This sits outside the blocked check, so with sampling on the css replaces the
			// content even for a blocked GAM unit.
			if (sampleEnabled.get()) {
				adResponse.setContent(css);
			}
		} catch (JSONException ignored) {
		}
	}

	public final void applyConfig(T config) {
		AdAdapter2 adController = adUnit;

		// After release adUnit is null, so nothing is copied.
		if (adController == null) return;

		adResponse.setCustomId(adController.resolveAdId(config));
		adResponse.setQueryId(adUnit.getQueryId());
		adResponse.buildBidTimeoutEvent(adUnit.getAdSize());
		adResponse.setAdFormatConfig(adUnit.getAdType());
		adResponse.setMediatorSdk(adUnit.getMediatorSdk());
		adResponse.setBiddingId(adUnit.getBiddingId());
		adResponse.setAdSdk(adUnit.getAdSdk());
		// The tag is always cleared.
		adResponse.setTag(null);
	}

	public final void sendSampleIfNeeded(T config, JSONObject content) throws JSONException {
		// Sampling needs all four: content present, adResponse present, a primary format that
		// passes isSimpleValue, and the sample handler's consent. It then loads with isTablet
		// false and sampling true.
		if (content != null && adResponse != null && AdUtils.isSimpleValue(adResponse.getPrimaryAdFormat()) && SampleAdDataHandler.getInstance().shouldSendSample(adResponse)) {
			loadAd(config, content, null, false, true);
		}
	}

	public void loadAd(T config, JSONObject bidRequestData, AdBlockRule blockedRule, boolean isTablet, boolean sampleEnabled) throws JSONException {
		if (isGamBlocked()) return;

		// The content is set on adResponse before the payload is built from it.
		adResponse.setContent(bidRequestData);

		AdRequestPayload payload = new AdRequestPayload(adResponse, adResponse.getImpressionId());

		if (blockedRule != null) {
			payload.setBidInfo(blockedRule);
		}

		// With no interceptor, the report is dispatched directly and synchronously.
		if (responseInterceptor != null) {
			fetchAndDispatch(isTablet, sampleEnabled, payload);
		} else {
			dispatchSampleRequest(isTablet, sampleEnabled, payload);
		}
	}

	public final void fetchAndDispatch(boolean isTablet, boolean sampleEnabled, AdRequestPayload payload) {
		// The callback can run later, so exceptions in it are logged instead of reaching loadAd's
		// caller. The enriched content is copied onto the original payload, but the enriched
		// payload is the one dispatched.
		responseInterceptor.enrich(payload, enriched -> {
			try {
				payload.setContent(enriched.getContent());
				dispatchSampleRequest(isTablet, sampleEnabled, enriched);
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		});
	}

	private void dispatchSampleRequest(boolean isTablet, boolean sampleEnabled, AdRequestPayload payload) throws JSONException {
		AdReportRequest request = new AdReportRequest(isTablet, sampleEnabled, false, payload, ReportResponse.class, (result, data, exception) -> {
			// The sample is saved whenever sampling is on, whatever the result or exception.
			if (sampleEnabled) {
				SampleAdDataHandler.getInstance().saveOrUpdateSample(payload);
			}
		});

		// While suppressed the request is held for a later flush; otherwise it is scheduled now.
		if (isSuppressed()) {
			pendingTasks.add(request);
		} else {
			TaskScheduler.getInstance().schedule(request);
		}
	}

	@Override
	public void release() {
		super.release();
		// With adUnit null, applyConfig copies nothing and isGamBlocked returns false.
		this.adUnit = null;
	}

	@Override
	public void start(String baseUrl, AdAdapter2 adController, AdType adType, DataEnricher3 responseEnricher) {
		setAdView(adController);
		adResponse.setAdSdk(adController.getAdSdk());
		adResponse.setExtraData(revenueData);
		this.adInfo = adType;
		this.responseInterceptor = responseEnricher;
		// onUserConsumed is subscribed to APP_ON_USER_CONSUMED through the click threshold
		// manager.
		userConsumedSubscription = new EventBusParams<>(AdEvent.APP_ON_USER_CONSUMED, this::onUserConsumed);
		AdQualitySdkManager.INSTANCE.getClickThresholdManager().subscribeOne(userConsumedSubscription);
	}


	@Override
	public void onWebViewAttached(WeakReference<WebView> webViewRef) {
		if (webViewRef == null || webViewRef.get() == null) return;

		// The work first moves to the main thread, then is posted to the WebView's queue, so
		// injection runs after work already queued on that view.
		AdUtils.runOnMainThread(() -> webViewRef.get().post(() -> injectWebViewClient(webViewRef)));
	}

	@Override
	public void onHtmlReady(WeakReference<WebView> webViewRef, String baseUrl, boolean flag) {
		// hook method
	}

	@Override
	public void onRelease() {
		adResponse.refresh();
	}

	public final void notifyParamsReady(T config2) throws JSONException {
		if (eventBus != null) {
			eventBus.publish(AdEvent.ON_PARAMS_READY, adResponse);
		}

		// The init response is ignored.
		InitRequest request = new InitRequest(adResponse, InitResponse.class, (result, data, exception) -> {
		});

		// When suppressed, only the request is queued. The event above is still published, but
		// logging, paramsReady and revenue data wait.
		if (isSuppressed()) {
			pendingTasks.add(request);
		} else {
			logResponse(adResponse);
			paramsReady.set(true);
			TaskScheduler.getInstance().schedule(request);
			sendRevenueData();
		}
	}

	@Override
	public boolean isGamBlocked() {
		AdAdapter2 adController = adUnit;
		// True only when the mediator is GAM, the SDK config exists, adResponse exists and its
		// unit is among the blocked GAM ids.
		if (adController != null && adController.getMediatorSdk() == AdSdk.GAM) {
			AdQualitySdkManager sdkManager = AdQualitySdkManager.INSTANCE;
			if (sdkManager.getSdkConfig() != null && adResponse != null && sdkManager.getSdkConfig().getBlockedGamIds().contains(adResponse.getAdUnit())) {
				return true;
			}
		}
		return false;
	}

	public final void injectWebViewClient(WeakReference<WebView> webViewRef) {
		WebView webView = webViewRef.get();
		// WebView.getWebViewClient exists from API 26, so on older versions nothing is hooked and
		// showBanner is not called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webViewRef.get() != null) {
			showBanner();
			webView.setWebViewClient(new WebViewClientWrapper(webView.getWebViewClient()) {
				@Override public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// A page such as an ad URL is passed to the wrapped client, when there is one,
					// and then a blank load follows. The blank page finishing only restores
					// visibility and loads nothing more, which ends the cycle.
					if (!"about:blank".equals(url)) {
						if (delegate != null) {
							delegate.onPageFinished(view, url);
						}
						loadBlankPage(webViewRef, null);
					} else {
						restoreBannerVisibility();
					}
				}
			});

			// The blank load starts right after installation, so the wrapper soon sees an
			// about:blank finish.
			loadBlankPage(webViewRef, null);
		}
	}

	@Override
	public void copyResponse() {
		// hook method
	}

	public void finishSession() {
		// Ending the session restores banner visibility, the same step the blank-page finish
		// performs.
		restoreBannerVisibility();
	}

	/**
	 * The ad was paused (the app left it): reports held back so far go out unless still
	 * suppressed.
	 */
	public void onPause() {
		if (!isSuppressed()) {
			flushPending();
		}
	}

	public void onAdVisible() {
		adShown.set(true);
	}

	/**
	 * The network renders the creative itself (VAST or full screen), so it counts as requested.
	 */
	public void onVastRendered() {
		renderRequested.set(true);
	}

	/**
	 * A blocked full-screen ad: the session is stopped and the ad's rendering paused.
	 */
	public void clearHandler() {
		stopAd(null, new SafeCallable(() -> {
		}));
	}

}
